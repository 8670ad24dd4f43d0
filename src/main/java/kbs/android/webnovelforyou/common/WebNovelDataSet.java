/*
 * Holds one web novel entry as eight private fields. The constructor takes all eight in a fixed
 * order, and each getter returns one of them; there are no setters.
 */
package kbs.android.webnovelforyou.common;

public class WebNovelDataSet {

	private int seq;
	private String novelName;
	private String novelUrl;
	private String siteName;
	private String imageUrl;
	private String author;
	private String genre;
	private String updateDate;

	/**
	 * Most parameters are adjacent Strings, so swapping two of them, such as novelUrl and
	 * imageUrl, still compiles and silently mixes up the fields.
	 */
	public WebNovelDataSet(int seq, String novelName, String novelUrl, String siteName, String imageUrl, String author, String genre, String updateDate) {
		this.seq = seq;
		this.novelName = novelName;
		this.novelUrl = novelUrl;
		this.siteName = siteName;
		this.imageUrl = imageUrl;
		this.author = author;
		this.genre = genre;
		this.updateDate = updateDate;
	}

	public int getSeq() {
		return seq;
	}

	public String getNovelName() {
		return novelName;
	}

	public String getNovelUrl() {
		return novelUrl;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public String getGenre() {
		return genre;
	}

	public String getUpdateDate() {
		return updateDate;
	}
}
