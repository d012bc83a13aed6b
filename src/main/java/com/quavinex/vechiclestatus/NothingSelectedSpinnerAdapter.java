package com.quavinex.vechiclestatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "nothing selected" row, shown with its own layout and holding no item, before the rows
 * of the wrapped adapter: position n shows and returns the wrapped adapter's item n - 1.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

	private final SpinnerAdapter myAdapter;
	private final int myNothingSelectedLayout;
	private final LayoutInflater myInflater;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter inAdapter, int inNothingSelectedLayout, Context inContext) {
		myAdapter = inAdapter;
		myNothingSelectedLayout = inNothingSelectedLayout;
		myInflater = LayoutInflater.from(inContext);
	}

	@Override
	public int getCount() {
		return myAdapter.getCount() + 1;
	}

	@Override
	public Object getItem(int inPosition) {
		return inPosition == 0 ? null : myAdapter.getItem(inPosition - 1);
	}

	@Override
	public long getItemId(int inPosition) {
		return inPosition == 0 ? -1 : myAdapter.getItemId(inPosition - 1);
	}

	@Override
	public View getView(int inPosition, View inConvertView, ViewGroup inParent) {
		if (inPosition == 0)
			return myInflater.inflate(myNothingSelectedLayout, inParent, false);
		return myAdapter.getView(inPosition - 1, null, inParent);
	}

	@Override
	public View getDropDownView(int inPosition, View inConvertView, ViewGroup inParent) {
		if (inPosition == 0)
			return myInflater.inflate(myNothingSelectedLayout, inParent, false);
		return myAdapter.getDropDownView(inPosition - 1, null, inParent);
	}
}
