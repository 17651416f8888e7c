/*
 * Listing of download records: a results list plus two counts, total and totalDownload. Each
 * result names a content item, its type, a download status string and the device it belongs to.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class DownloadTaskResponse {
    private List<ResultsBean> results;
    /**
     * Both counts are primitive ints that read 0 when unset; nothing here checks them against the
     * size of results.
     */
    private int total;
    private int totalDownload;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalDownload() {
        return totalDownload;
    }

    public void setTotalDownload(int totalDownload) {
        this.totalDownload = totalDownload;
    }

    /**
     * One download record. Its downloadStatus is a String, unlike the int status codes that
     * DownloadTaskBean uses.
     */
    public static class ResultsBean {
        /**
         * The field and its accessors keep the leading underscore, so get_id and set_id are the
         * accessors for _id.
         */
        private String _id;
        private String contentId;
        private String contentType;
        private String downloadStatus;
        private DeviceDetailsBean deviceDetails;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public DeviceDetailsBean getDeviceDetails() {
            return deviceDetails;
        }

        public void setDeviceDetails(DeviceDetailsBean deviceDetails) {
            this.deviceDetails = deviceDetails;
        }
    }
}
