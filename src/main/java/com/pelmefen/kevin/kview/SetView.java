/*
 * Builds the lamp settings screen as a LinearLayout holding a title and a list of six fixed rows,
 * and turns a row tap into navigation. The row order set in initArraySource must match the
 * positions handled in onItemClick: rows 0 to 3 open activities, row 4 opens the feedback screen,
 * and row 5 only displays the app version.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmefen.kevin.kadapter.SetAdapter;
import com.pelmefen.kevin.ledcontrol.OperateActivity;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.ledcontrol.SetBackground;
import com.pelmefen.kevin.ledcontrol.UnbingLmapActivity;
import com.pelmefen.kevin.ledcontrol.UpdateNameActivity;
import com.pelmefen.kevin.params.SetItem;
import com.pelmefen.kevin.tools.Tools;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

public class SetView extends LinearLayout implements OnItemClickListener {

	private Context context = null;
	private ArrayList<SetItem> arraySource = null;

	private TextView title = null;

	private ListView list = null;
	private SetAdapter adapter = null;

	public SetView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's views to this LinearLayout, so
		// findViewById in initView finds them.
		inflater.inflate(R.layout.set_lamp_view, this);

		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.navigateTitle);
		title.setText(R.string.lampSet);

		// The list is filled before the adapter is built from it, so the adapter starts with all
		// six rows.
		arraySource = new ArrayList<SetItem>();
		initArraySource();

		adapter = new SetAdapter(context, arraySource);
		list = (ListView) findViewById(R.id.list);
		// A transparent cache colour hint keeps the background showing while scrolling.
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setDivider(null);// 去除ListView分割线
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// A clear selector keeps a tapped row from showing the default highlight.
		list.setSelector(R.color.clear);
	}

	private void initArraySource() {
		SetItem item1 = new SetItem();
		SetItem item2 = new SetItem();
		SetItem item3 = new SetItem();
		SetItem item4 = new SetItem();
		SetItem item5 = new SetItem();
		SetItem item6 = new SetItem();

		item1.name = context.getResources().getString(R.string.setLampName);
		item2.name = context.getResources().getString(R.string.setunbingLamp);
		item3.name = context.getResources().getString(R.string.setBg);
		item4.name = context.getResources().getString(R.string.setOperate);
		item5.name = context.getResources().getString(R.string.feedback);
		// The last row shows the version text from Tools rather than a string resource, and
		// onItemClick gives it no action.
		item6.name = Tools.getVersion(context);

		arraySource.add(item1);
		arraySource.add(item2);
		arraySource.add(item3);
		arraySource.add(item4);
		arraySource.add(item5);
		arraySource.add(item6);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();

		// Positions follow the order rows were added in initArraySource; reordering them there
		// changes which screen each row opens.
		switch (position) {
		case 0: // 灯名
			intent.setClass(context, UpdateNameActivity.class);
			break;

		case 1: // 解绑
			intent.setClass(context, UnbingLmapActivity.class);
			break;

		case 2: // 背景修改
			intent.setClass(context, SetBackground.class);
			break;

		case 3: // 操作说明
			intent.setClass(context, OperateActivity.class);
			break;

		case 4: // 意见反馈
			// The agent syncs and then opens its own feedback screen, so this row leaves the
			// intent without a class.
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.sync();
			agent.startFeedbackActivity();
			break;
		default:
			break;
		}

		// Rows 4 and 5 never get a target class on the intent, so they are kept out of
		// startActivity, which would find no activity for them.
		if (position != 4 && position != 5)
			context.startActivity(intent);
	}
}
