/*
 * Holds paging and sort state for a list query: page size, current page, total rows and sort
 * field. setRowCount recomputes the page count, the offset and the tail from the current pageId
 * and pageSize. The plain setters do not recompute, so set the page size and page id before
 * setRowCount. doSynPageSize picks the page size from the request, then the cookie, then the
 * current value, and stores it in a cookie when it changed.
 */
package com.jalnovia.frame.bean;

import com.jalnovia.frame.util.General;
import com.jalnovia.frame.util.ServletUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导航参数设置类
 * 
 * 包含以下属性：
 * 		总条数(rowCount)
 * 页面条数(断定/取得)(pageTail) 
 * 页面大小(参数)(pageSize)
 * 页面编号(参数)(pageId)
 * 总页面数(断定/取得)(pageCount)

 */

public class Navigate {

	/**
	 * Values for navFlag; the constructor picks NAV_PAGING_QRY_SUM.
	 */
	public static final short NAV_PAGING_QRY_SUM = 1;
	public static final short NAV_PAGING_QRY = 2;
	public static final short NAV_PAGING_SUM = 3;
	public static final short NAV_PAGING_NONE = 4;
	
	/**
	 * Values for orderFlag; the constructor picks SORT_FLAG_NONE.
	 */
	public static final short SORT_FLAG_NONE = 0;
	public static final short SORT_FLAG_ASCEND = 1;
	public static final short SORT_FLAG_DESCEND = -1;
	
	public static final String NAVIGATE_ATTR_NAME = "com.jalnovia.frame.bean.Navigate";
	public static final String NAVIGATE_PAGESIZE_KEY = "com.jalnovia.frame.bean.Navigate.pageSize";
	
	
    private short navFlag;
	private long pageId=1;//当前页
	/**
	 * -1 until setRowCount is called.
	 */
	private long rowCount=-1;//所有页总条数	
	private long pageSize=30;//每页大小
	private long pageCount = 0;//总页数

	/**
	 * -1 until doPage first runs.
	 */
	private long pageOffset = -1;	
	private long pageTail;
	
	private short orderFlag;//升序1;降序-1;不排序0
	private String orderField = "";//排序字段的标识
	private String note = "";//各种标志
	
	public Navigate() { 
		navFlag = NAV_PAGING_QRY_SUM;
		orderFlag = SORT_FLAG_NONE;		
	}
	
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
		doPage();
	}
	
	protected void doPage() {
		if(getPageSize() != 0) {
			// Ceiling division: 95 rows at 30 per page gives 95/30+1 = 4 pages; 90 rows gives 4,
			// reduced to 3 since the remainder is 0; 0 rows gives 0 pages.
			pageCount = getRowCount() / getPageSize() + 1;
			if(getRowCount() % getPageSize() == 0) 
				pageCount--;
		} else {
			// A page size of 0 puts every row on one page.
			pageCount = 1;
		}
		
		// The offset is zero-based; pageId 4 with size 30 gives offset 90 and tail 120, which is
		// capped to 95 when rowCount is 95.
		pageOffset = (getPageId() - 1) * getPageSize();
		pageTail = pageOffset + pageSize;
		if((pageOffset + pageSize)>rowCount) 
			pageTail = rowCount;
	}
	
	public long getRowCount() { return rowCount; }
	public long getPageSize() { return pageSize; }
	public long getPageId() { return pageId; }
	public long getPageCount() { return pageCount; }
	public long getPageOffset() { return pageOffset; }
	
	/**
	 * Does not call doPage, so the derived values stay stale until setRowCount.
	 */
	public void setPageSize(long pageSize) { this.pageSize = pageSize; }
	public void setPageId(long pageId) { this.pageId = pageId; }
	public long getPageTail() { return pageTail; }
	public void setPageTail(long pageTail) { this.pageTail = pageTail; }
	
	public String getOrderField() { return orderField; }
	public void setOrderField(String orderField) { this.orderField = orderField; }

	public short getOrderFlag() { return orderFlag; }
	public void setOrderFlag(short orderFlag) { this.orderFlag = orderFlag; }

	public short getNavFlag() { return navFlag; }
	public void setNavFlag(short navFlag) { this.navFlag = navFlag; }

	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	
	/**
	 * 同步分页参数(来源：优先从HttpServletRequest.getParameter获取，若为空则从Cookie取)
	 * @param request
	 * @param response
	 */
	public void doSynPageSize(HttpServletRequest request, HttpServletResponse response){		
		long userPageSize = doFetchPageSize(request);
		long reqtPageSize = ServletUtil.getLongPara(request, "navigate.pageSize");
		long currPageSize = reqtPageSize;
		// A request value of zero or less falls back to the cookie value if that is positive, else
		// to the current size. With no parameter and cookie 50 the size becomes 50; with parameter
		// 20 it becomes 20.
		if(reqtPageSize <= 0){
			if(userPageSize > 0) currPageSize = userPageSize;
			else currPageSize = getPageSize();
		}
		if(currPageSize != getPageSize())
			setPageSize(currPageSize);
		// The cookie is rewritten only when it differs from the chosen size, as with 20 against a
		// cookie of 50.
		if(userPageSize != currPageSize)
			doSavePageSize(request, response, currPageSize);
	}
	
	/**
	 * 从Cookie取分页数
	 * @param request
	 * @return
	 */
	public int doFetchPageSize(HttpServletRequest request) {
		String userPageSize = null;
		// A missing cookie leaves null, which is passed to General.getInt.
		Cookie psCookie = ServletUtil.getCookie(request, null, NAVIGATE_PAGESIZE_KEY);
		if(psCookie!=null) userPageSize = psCookie.getValue();
		
		return General.getInt(userPageSize); 
	}
	
	public static void doSavePageSize(HttpServletRequest request, HttpServletResponse response, long pageSize) {		
		Cookie psCookie = new Cookie(NAVIGATE_PAGESIZE_KEY, String.valueOf(pageSize));
		// 60*60*24*30 = 2592000 seconds, so the cookie lasts 30 days.
		psCookie.setMaxAge(60 * 60 * 24 * 30);
		response.addCookie(psCookie);
	}
	
}
