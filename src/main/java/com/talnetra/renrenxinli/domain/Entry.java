/*
 * Tracks paging state for list loading: page index, page size and the busy, fresh and end flags.
 * toBasicNameValuePairs turns the page and size into request parameters. oneMorePage and
 * onePageBack move the page, and refresh resets everything.
 */
package com.talnetra.renrenxinli.domain;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.dao.domain.DomainObject;

import org.apache.http.message.BasicNameValuePair;

public class Entry extends DomainObject {
	protected int page;
	protected int limit;
	protected boolean busy;
	protected boolean fresh;
	protected boolean end;

	/**
	 * A new entry starts in the reset state, with page 0, limit 10 and fresh true.
	 */
	public Entry() {
		this.refresh();
	}

	/**
	 * Example: after refresh and one oneMorePage call, this yields p=1 and n=10.
	 */
	public List<BasicNameValuePair> toBasicNameValuePairs() {
		List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		data.add(new BasicNameValuePair("p", String.valueOf(this.page)));
		data.add(new BasicNameValuePair("n", String.valueOf(this.limit)));

		return data;
	}

	public void refresh() {
		this.fresh = true;
		this.page = 0;
		this.limit = 10;
		this.busy = false;
		this.end = false;
	}

    /**
     * Works like refresh(), but with a caller-chosen page size in place of 10.
     */
    public void refresh(int limit) {
        this.fresh = true;
        this.page = 0;
        this.limit = limit;
        this.busy = false;
        this.end = false;
    }

	public void oneMorePage() {
		this.page++;
	}

	/**
	 * Undoes oneMorePage for a page that failed, so the next load asks for it again.
	 */
	public void onePageBack() {
		this.page--;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = fresh;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}
}
