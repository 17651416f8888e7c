/*
 * Content metadata: an advisory theme number, a secondary genre and a list of titles, one per
 * language.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class MetadataBean {
    private int advisoryTheme;
    private String genreSecondary;
    /**
     * May be null or empty; DownloadTaskBean.getTitleInformation treats both cases as no title and
     * returns an empty TitleInformationsBean.
     */
    private List<TitleInformationsBean> titleInformations;

    public int getAdvisoryTheme() {
        return advisoryTheme;
    }

    public void setAdvisoryTheme(int advisoryTheme) {
        this.advisoryTheme = advisoryTheme;
    }

    public String getGenreSecondary() {
        return genreSecondary;
    }

    public void setGenreSecondary(String genreSecondary) {
        this.genreSecondary = genreSecondary;
    }

    public List<TitleInformationsBean> getTitleInformations() {
        return titleInformations;
    }

    public void setTitleInformations(List<TitleInformationsBean> titleInformations) {
        this.titleInformations = titleInformations;
    }
}
