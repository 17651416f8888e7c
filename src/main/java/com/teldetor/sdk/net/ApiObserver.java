/*
 * Base RxJava observer for API calls that passes values to onSuccess and turns every error into a
 * retrofit HttpException for onFailure. The error is first parsed into a code and message by
 * HboExceptionParserUtils. Known server messages are then mapped to fixed HTTP codes, while
 * unrecognised messages keep the parsed code. An optional CompositeDisposable collects each
 * subscription so the owner can dispose of them together.
 */
package com.teldetor.sdk.net;

import com.teldetor.sdk.bean.response.ErrorResponseBean2;
import com.teldetor.sdk.utils.HboExceptionParserUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * 统一返回结果处理
 */

public abstract class ApiObserver<T> implements Observer<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(Throwable e);

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        ErrorResponseBean2 response = HboExceptionParserUtils.getHttpExceptionMessage(e);
        onFailure(buildHttpExceptionByString(response.getCode(), response.getMsg()));

    }

    /**
     * Matching is exact and case-sensitive. For example, "User Download Limit Reached" yields 403,
     * while an unknown message with a code of 0 or below yields 400, because an error response
     * needs a code of at least 400.
     */
    public static HttpException buildHttpExceptionByString(int code, String msg) {
        switch (msg) {
            case "Invalid Session Token":
            case "EV - Invalid Session Token":
                return HttpExceptionFactory.buildHttpException(401, msg);
            case "Media content has been downloaded twice this month":
                return HttpExceptionFactory.buildHttpException(402, msg);
            case "User Download Limit Reached":
                return HttpExceptionFactory.buildHttpException(403, msg);
            case "Movie does not exist":
            case "TV Season does not exist":
            case "TV Episode does not exist":
                return HttpExceptionFactory.buildHttpException(404, msg);
            case "Media content is already downloaded in current user device":
                return HttpExceptionFactory.buildHttpException(408, msg);
            case "Media content is currently downloading in current user device":
                return HttpExceptionFactory.buildHttpException(405, msg);
            case "Insufficient storage space":
                return HttpExceptionFactory.buildHttpException(410, msg);
            case "EV - Exceeded maximum device allowed to be registered":
                return HttpExceptionFactory.buildHttpException(411, msg);
            default:
                return HttpExceptionFactory.buildHttpException(code<=0?400:code,msg);
        }

    }


    @Override
    public void onComplete() {

    }

    private CompositeDisposable disposables;

    public ApiObserver(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * empty constructor
     */
    public ApiObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        // With the no-argument constructor there is no container, so subscriptions are not tracked
        // here.
        if (disposables != null) {
            disposables.add(d);
        }
    }
}
