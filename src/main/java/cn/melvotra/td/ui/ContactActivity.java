/*
 * Hosts a ViewPager with a single ColleagueFragment, built in onCreate after the layout is set.
 * The static instance field points to the last activity created.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ColleagueViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager viewPager;
	private ColleagueFragment colleagueFragment;
	@SuppressWarnings("rawtypes")
	List pagerFragments;
	
	public static ContactActivity instance;
	
	@SuppressWarnings("rawtypes")
	public ContactActivity(){
		pagerFragments = new ArrayList();
	}
	
	/**
	 * Must follow setContentView, because the pager is looked up in the layout.
	 */
	public void initViewPager() {
		viewPager = (ViewPager)findViewById(R.id.contact_viewpager);

		colleagueFragment = new ColleagueFragment();
		pagerFragments.add(colleagueFragment);
		
		viewPager.setAdapter(new ColleagueViewPagerAdapter(pagerFragments, getSupportFragmentManager()));
	}
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		instance = this;
		initViewPager();
	}
}
