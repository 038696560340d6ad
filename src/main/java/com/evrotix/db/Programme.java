package com.evrotix.db;

import java.util.Date;

/**
 * 服务实体类
 */
public class Programme {
	public int _id;
	public int pid;
	public String title;
	public String contents;
	public String descs;
	/**
	 * addProgramme ignores createdt and stores the current time instead. pushdt is converted with
	 * Util.parseDate before storing.
	 */
	public Date createdt;
	public Date pushdt;
	public int state;
	public int tipsdate;
	public int userid;
	/**
	 * issync 0 is what queryProgrammeIsNotSync treats as unsynced.
	 */
	public int issync;
	public int newsid;
	public int type;//服务类型
	
	public Programme() {}
	public Programme(int pid, String title, String content, String desc, Date createdt
			, Date push_dt, int state, int tipsdate, int userid, int issync, int newsid,int type) {
		this.pid = pid;
		this.title = title;
		this.contents = content;
		this.descs = desc;
		this.createdt = createdt;
		this.pushdt = push_dt;
		this.state = state;
		this.tipsdate = tipsdate;
		this.userid = userid;
		this.issync = issync;
		this.newsid = newsid;
		this.type = type;
	}
}
