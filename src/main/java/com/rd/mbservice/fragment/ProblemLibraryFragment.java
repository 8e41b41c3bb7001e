package com.rd.mbservice.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.ConfigInfo.Token;
import com.rd.mbservice.entity.RewardHelpList;
import com.rd.mbservice.entity.RobOrderList;
import com.rd.mbservice.entity.TextConsulAcceptResult;
import com.rd.mbservice.entity.TextConsultationList;
import com.rd.mbservice.enums.RobStatus;
import com.rd.mbservice.enums.RobType;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.business.BusinessAsyncLoader;
import com.jaltatia.mobile.leviathan.entity.ResponseEntity;
import com.jaltatia.mobile.leviathan.entity.ResultMap;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;
import com.jaltatia.mobile.leviathan.fragment.InitFragment;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectLayout;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectView;
import com.jaltatia.mobile.leviathan.utils.BusinessLogicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问题库 (tab 1): 图文咨询, 文字咨询, 悬赏求助, 电话咨询 四个列表, 每行可抢答/接受.
 */
@InjectLayout(id = R.layout.xhrd_problem_library)
public class ProblemLibraryFragment extends InitFragment implements OnClickListener {

	/** 列表下标, 与单选按钮及页面的顺序一致 */
	private static final int IMAGE = 0, TEXT = 1, REWARD = 2, CALL = 3;
	private static final String[] LIST_CODES = { Token.IMAGE_CONSULTATION_LIST,
			Token.TEXT_CONSULTATION_LIST, Token.REWRAD_HELP_LIST, Token.CALL_CONSULTATION_LIST };
	private static final String[] ACCEPT_CODES = { Token.IMAGE_CONSULTATION_ACCEPT,
			Token.TEXT_CONSULTATION_ACCEPT, Token.REWRAD_HELP_ACCEPT,
			Token.CALL_CONSULTATION_ACCEPT_DECLINE };
	private static final String[] ID_KEYS = { "orderId", "askSubjectId", "helpId", "orderId" };
	private static final int[] LIST_LOADERS = { BaseApplication.getLoaderId(),
			BaseApplication.getLoaderId(), BaseApplication.getLoaderId(),
			BaseApplication.getLoaderId() };
	private static final int ACCEPT_LOADER = BaseApplication.getLoaderId();

	@InjectView(id = R.id.view_pager)
	private ViewPager view_pager;
	@InjectView(id = R.id.rb_image_consultation)
	private RadioButton rb_image_consultation;
	@InjectView(id = R.id.rb_text_consultation)
	private RadioButton rb_text_consultation;
	@InjectView(id = R.id.rb_reward_help)
	private RadioButton rb_reward_help;
	@InjectView(id = R.id.rb_call_consultation)
	private RadioButton rb_call_consultation;

	private RadioButton[] tabs;
	private Page[] pages = new Page[4];

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabs = new RadioButton[] { rb_image_consultation, rb_text_consultation, rb_reward_help,
				rb_call_consultation };
		for (int i = 0; i < 4; i++) {
			pages[i] = new Page(i);
			tabs[i].setOnClickListener(this);
		}
		view_pager.setOffscreenPageLimit(3);
		view_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position].root);
				return pages[position].root;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		view_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabs[position].setChecked(true);
			}
		});
		tabs[IMAGE].setChecked(true);
		for (int i = 0; i < 4; i++) {
			load(i);
		}
	}

	private void load(int kind) {
		pages[kind].show(pages[kind].progress);
		BusinessLogicUtil.startLoader(getLoaderManager(), LIST_LOADERS[kind], null, this);
	}

	/** 抢答/接受/拒绝; operType "1" 接受, "2" 拒绝 (电话咨询) */
	private void take(Row row, String operType) {
		Bundle args = new Bundle();
		args.putInt("kind", row.kind);
		args.putString("id", row.id);
		args.putString("operType", operType);
		BusinessLogicUtil.startLoader(getLoaderManager(), ACCEPT_LOADER, args, this);
	}

	private void confirm(final Row row, final String operType, int messageId) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.xhrd_dialog_win);
		((TextView) dialog.findViewById(R.id.message)).setText(messageId);
		dialog.findViewById(R.id.positive_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				take(row, operType);
			}
		});
		dialog.findViewById(R.id.nagetive_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < 4; i++) {
			if (v == tabs[i]) {
				view_pager.setCurrentItem(i);
				return;
			}
		}
		Row row = (Row) v.getTag();
		switch (v.getId()) {
		case R.id.bt_accept:
			confirm(row, "1", R.string.confirm_to_accept_appointment);
			break;
		case R.id.bt_decline:
			confirm(row, "2", R.string.confirm_to_decline_appointment);
			break;
		case R.id.bt_answer:
			take(row, null);
			break;
		default:
			break;
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		String code;
		if (id == ACCEPT_LOADER) {
			int kind = args.getInt("kind");
			code = ACCEPT_CODES[kind];
			data.put(ID_KEYS[kind], args.getString("id"));
			if (args.getString("operType") != null) {
				data.put("operType", args.getString("operType"));
			}
		} else {
			code = LIST_CODES[kindOf(id)];
		}
		return new BusinessAsyncLoader.Builder(getActivity()).useCache(false)
				.setUrl(ConfigInfo.BASE_URL).setSavedBundle(args)
				.setParamBuilder(BusinessLogicUtil.createRequestParamBuilder(code, data)).build();
	}

	private static int kindOf(int loaderId) {
		for (int i = 0; i < LIST_LOADERS.length; i++) {
			if (LIST_LOADERS[i] == loaderId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		super.onLoadFinished(loader, data);
		ResponseEntity re = data instanceof ResponseEntity ? (ResponseEntity) data : null;
		boolean ok = re != null && re.header.rspCode == ProtocolCode.SUCCESS;
		if (loader.getId() == ACCEPT_LOADER) {
			int kind = ((BusinessAsyncLoader) loader).getSavedBundle().getInt("kind");
			// done: a loader left behind would send the take again when the fragment restarts
			getLoaderManager().destroyLoader(ACCEPT_LOADER);
			if (re != null && !ok) {
				showToast(re.header.rspDesc);
			} else if (ok) {
				String result = re.data == null ? null : kind == TEXT ? re
						.getData(TextConsulAcceptResult.class).result : ((ResultMap) re.data)
						.get("resultMsg");
				if (!"SUCC".equals(result)) {
					// 已被其他医生抢走
					showToast(kind == REWARD ? R.string.reward_help_has_been_taken
							: R.string.question_been_taken);
				}
			}
			load(kind);
		} else if (kindOf(loader.getId()) >= 0) {
			Page page = pages[kindOf(loader.getId())];
			if (!ok) {
				if (re != null) {
					showToast(re.header.rspDesc);
				}
				page.show(page.error);
				return;
			}
			page.adapter.rows = toRows(page.kind, re.data);
			page.adapter.notifyDataSetChanged();
			page.show(page.adapter.rows.isEmpty() ? page.empty : page.list);
		}
	}

	private List<Row> toRows(int kind, Object data) {
		List<Row> rows = new ArrayList<Row>();
		if (data instanceof RobOrderList && ((RobOrderList) data).orderList != null) {
			for (RobOrderList.RobOrder o : ((RobOrderList) data).orderList) {
				RobType type = o.robType == null ? RobType.Image_Quest : o.robType;
				rows.add(new Row(kind, o.orderId, getString(type.getNameRes()), o.age,
						o.pregWeek, o.desc, null, o.robStatus != RobStatus.Ansswered));
			}
		} else if (data instanceof TextConsultationList
				&& ((TextConsultationList) data).thirdAsksList != null) {
			for (TextConsultationList.ThirdAsk a : ((TextConsultationList) data).thirdAsksList) {
				rows.add(new Row(kind, a.askSubjectId, getString(R.string.text_consultation),
						null, null, a.askText, a.unreadCount > 0 ? String.valueOf(a.unreadCount)
								: null, !TextConsultationList.ThirdAsk.ANSWERED.equals(a.status)));
			}
		} else if (data instanceof RewardHelpList && ((RewardHelpList) data).helpList != null) {
			for (RewardHelpList.RewardHelp h : ((RewardHelpList) data).helpList) {
				rows.add(new Row(kind, h.id, getString(R.string.text_reward_help), null, null,
						h.describe, getString(R.string.x_yuan, String.valueOf(h.price)),
						h.status == RewardHelpList.RewardHelp.HelpStatus.Reserved));
			}
		}
		return rows;
	}

	/** 列表的一行, 四种咨询共用 */
	private static class Row {
		final int kind;
		final String id, title, age, week, desc, number;
		/** 还可以抢答/接受 */
		final boolean open;

		Row(int kind, String id, String title, String age, String week, String desc,
				String number, boolean open) {
			this.kind = kind;
			this.id = id;
			this.title = title;
			this.age = age;
			this.week = week;
			this.desc = desc;
			this.number = number;
			this.open = open;
		}
	}

	/** 一个列表页: 列表, 以及加载中/无数据/出错三种状态 */
	private class Page {
		final int kind;
		final View root, list, progress, empty, error;
		final RowAdapter adapter;

		Page(final int kind) {
			this.kind = kind;
			root = LayoutInflater.from(getActivity()).inflate(R.layout.xhrd_call_quest,
					view_pager, false);
			root.setTag(kind);
			list = root.findViewById(android.R.id.list);
			progress = root.findViewById(R.id.empty_pb);
			empty = root.findViewById(android.R.id.empty);
			error = root.findViewById(R.id.error_bar);
			adapter = new RowAdapter(kind);
			((ListView) list).setAdapter(adapter);
			error.findViewById(R.id.bt_retry).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					load(kind);
				}
			});
		}

		void show(View state) {
			for (View v : new View[] { list, progress, empty, error }) {
				v.setVisibility(v == state ? View.VISIBLE : View.GONE);
			}
		}
	}

	private class RowAdapter extends BaseAdapter {
		final int kind;
		List<Row> rows = new ArrayList<Row>();

		RowAdapter(int kind) {
			this.kind = kind;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : LayoutInflater.from(getActivity())
					.inflate(kind == CALL ? R.layout.xhrd_call_quest_item
							: R.layout.xhrd_image_quest_item, parent, false);
			Row row = rows.get(position);
			setText(v, R.id.tv_robType, row.title);
			setText(v, R.id.tv_age, row.age == null ? null : getString(R.string.problem_age, row.age));
			setText(v, R.id.tv_preg_week, row.week == null ? null : getString(
					R.string.problem_preg_weeks, row.week));
			setText(v, R.id.tv_desc, row.desc);
			setText(v, R.id.tv_number, row.number);
			for (int id : new int[] { R.id.bt_answer, R.id.bt_accept, R.id.bt_decline }) {
				View button = v.findViewById(id);
				if (button != null) {
					button.setEnabled(row.open);
					button.setTag(row);
					button.setOnClickListener(ProblemLibraryFragment.this);
				}
			}
			return v;
		}

		private void setText(View item, int id, String text) {
			TextView tv = (TextView) item.findViewById(id);
			if (tv != null) {
				tv.setText(text);
				tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
			}
		}
	}
}
