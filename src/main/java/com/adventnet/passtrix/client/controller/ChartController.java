/*
 * Holds a parent-product flag and a date range set by callers through the setters; each view model
 * update clears the flag unless both dates are set, and loads no other data.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class ChartController extends DefaultViewController{
	
	public boolean isParentProductRequest = false;
	public Date startDate = null;
	public Date endDate = null;
	
	public void setParentProductStatus(boolean isParentProductRequest){
		this.isParentProductRequest = isParentProductRequest;
	}
	
	public void setDate(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception
	{
		String viewType = viewCtx.getModel().getViewName();
		HttpServletRequest request = viewCtx.getRequest();
		getViewData(viewType, request);
	}

	public void getViewData(String viewType, HttpServletRequest request) throws Exception
	{ 
		// The flag is only ever ANDed here, so once cleared it stays false until
		// setParentProductStatus sets it again.
		isParentProductRequest = isParentProductRequest && (startDate != null && endDate != null);
	}
}
