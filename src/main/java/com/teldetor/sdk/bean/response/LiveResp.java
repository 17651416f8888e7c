/*
 * Live channel lookup result: a list of entries, each with its own status code, the channel ID and
 * name, a stream URL and a license link.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class LiveResp {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public static class ResultsBean {
        /**
         * Each entry carries its own code, so one response can hold results with different codes;
         * as a primitive int it reads 0 when absent.
         */
        private int code;
        private String channelId;
        private String name;
        private String url;
        private String licenseLink;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLicenseLink() {
            return licenseLink;
        }

        public void setLicenseLink(String licenseLink) {
            this.licenseLink = licenseLink;
        }
    }
}
