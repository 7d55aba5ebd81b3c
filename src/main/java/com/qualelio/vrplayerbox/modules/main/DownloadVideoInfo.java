package com.qualelio.vrplayerbox.modules.main;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class DownloadVideoInfo extends DataSupport implements Serializable {

	private String video_id = "";
	private int	video_type = 1;
	private int video_format = 1;
	private String video_url = "";
	private String poster = "";
	private String name = "";
	private int isMP4 = 0;
	private int size = 0;

	/**
	 * @return the video_id
	 */
	public String getVideoId() {
		return video_id;
	}

	/**
	 * @param video_id
	 *            the video_id to set
	 */
	public void setVideoId(String video_id) {
		this.video_id = video_id;
	}

	/**
	 * @return the video_type
	 */
	public int getVideoType() {
		return video_type;
	}

	/**
	 * @param video_type
	 *            the video_type to set
	 */
	public void setVideoType(int video_type) {
		this.video_type = video_type;
	}

	/**
	 * @return the video_format
	 */
	public int getVideoFormat() {
		return video_format;
	}

	/**
	 * @param video_format
	 *            the video_format to set
	 */
	public void setVideoFormat(int video_format) {
		this.video_format = video_format;
	}

	/**
	 * @return the video_url
	 */
	public String getVideoUrl() {
		return video_url;
	}

	/**
	 * @param video_url
	 *            the video_url to set
	 */
	public void setVideoUrl(String video_url) {
		this.video_url = video_url;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the poster
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * @param poster
	 *            the poster to set
	 */
	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * @return the isMP4
	 */
	public int getIsMP4() {
		return isMP4;
	}

	/**
	 * @param isMP4 the isMP4 to set
	 */
	public void setIsMP4(int isMP4) {
		this.isMP4 = isMP4;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

}
