package com.rd.mbservice.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面的三个标签页: 0 个人中心, 1 问题库, 2 账号设置
 */
public class FragmentFactory {

	public static Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new PersonCenterFragment();
		case 1:
			return new ProblemLibraryFragment();
		default:
			return new SettingFragment();
		}
	}
}
