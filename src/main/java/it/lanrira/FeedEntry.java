package it.lanrira;

import java.io.Serializable;
import java.util.Date;

/**
 * One news item of a feed: title, link to the article, text and publishing date.
 */
public class FeedEntry implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String title;
	public String link;
	public String description;
	public Date publishDate;

	public FeedEntry(String title, String link, String description, Date publishDate)
	{
		this.title = title;
		this.link = link;
		this.description = description;
		this.publishDate = publishDate;
	}
}
