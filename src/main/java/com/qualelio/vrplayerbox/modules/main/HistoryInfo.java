/*
 * LitePal model for one play-history record. Each field defaults to an empty string or type 1, so
 * a freshly built record holds no nulls. video_url can be set but has no getter.
 */
package com.qualelio.vrplayerbox.modules.main;

import org.litepal.crud.DataSupport;

/**
 * 播放历史（LitePal），video_type 1 短视频、2 影片详情
 */
public class HistoryInfo extends DataSupport {

	private String video_id = "";
	private int video_type = 1;
	private String video_url = "";
	private String poster = "";
	private String name = "";

	public String getVideoId() {
		return video_id;
	}

	public void setVideoId(String video_id) {
		this.video_id = video_id;
	}

	public int getVideoType() {
		return video_type;
	}

	public void setVideoType(int video_type) {
		this.video_type = video_type;
	}

	public void setVideoUrl(String video_url) {
		this.video_url = video_url;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
