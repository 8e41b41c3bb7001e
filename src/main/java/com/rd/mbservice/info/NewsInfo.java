package com.rd.mbservice.info;

/**
 * 资讯 (INTER30069 ruleList): the article id shown by CyclopediaActivity and its title.
 */
public class NewsInfo {

	private String newsId;
	private String newsTitle;

	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
}
