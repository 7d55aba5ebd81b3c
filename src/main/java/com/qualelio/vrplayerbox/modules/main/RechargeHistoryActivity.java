/*
 * Shows a vertical RecyclerView of recharge orders followed by one footer row. initData fills
 * orders with 20 locally built entries before the adapter exists, because getItemCount reads
 * orders. HistoryAdapter reports one more item than there are orders and gives the last position
 * the footer layout. A scroll listener re-binds one item with a payload whenever the list is at
 * its bottom.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.utils.StringUtil;
import com.qualelio.vrplayerbox.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录列表
 */
public class RechargeHistoryActivity extends Activity {

	private TitleBar titleBar;
	private RecyclerView recyclerView;
	private HistoryAdapter adapter;
	private List<RechargeOrder> orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_history);

		initTitleBar();
		initData();

		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		// A fixed size means adapter content changes do not resize the RecyclerView itself.
		recyclerView.setHasFixedSize(true);

		// 创建一个线性布局管理器
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// 设置布局管理器
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// 创建并设置Adapter
		adapter = new HistoryAdapter();
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				boolean isBottom = isScrolledToBottom(recyclerView);
				if (isBottom) {
					// Re-binds position TYPE_ITEM (1) with the value 1 as payload. This happens on
					// every scroll callback while the bottom condition holds.
					adapter.notifyItemChanged(HistoryAdapter.TYPE_ITEM, HistoryAdapter.TYPE_ITEM);
				}
			}
		});

	}

	protected boolean isScrolledToBottom(RecyclerView recyclerView) {
		// The list is at the bottom when the visible extent plus the scroll offset reaches the
		// total range. For example, extent 1000, offset 600 and range 1600 counts as bottom. A
		// null view returns false.
		boolean isBottom = false;
		if (recyclerView != null) {
			int recyclerViewHeight = recyclerView.computeVerticalScrollExtent();
			int scrollDistance = recyclerView.computeVerticalScrollOffset();
			int recyclerInnerHeight =  recyclerView.computeVerticalScrollRange();
			if (recyclerViewHeight + scrollDistance >= recyclerInnerHeight) {
				isBottom = true;
			}
		}
		return isBottom;
	}

	class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public static final int TYPE_ITEM = 1;
		private static final int TYPE_FOOTER = 2;

		@Override
		public int getItemViewType(int position) {
			// With 20 orders, getItemCount is 21, so position 20 (position + 1 == count) is the
			// footer and positions 0–19 are orders. Position == count is never passed in by
			// RecyclerView.
			return (position == getItemCount() ||  position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh = null;
			if (viewType == TYPE_FOOTER) {
				View view = LayoutInflater.from(RechargeHistoryActivity.this).inflate(R.layout.view_no_more_data, parent, false);
				vh = new FooterViewHolder(view);
			} else {
				View view = LayoutInflater.from(RechargeHistoryActivity.this).inflate(R.layout.item_recharge_history, parent, false);
				vh = new MyViewHolder(view);
			}
			return vh;
		}
		/**
		 * This is left empty because binding happens in the payload overload, which RecyclerView
		 * calls. That overload's super call forwards here.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
			super.onBindViewHolder(holder, position, payloads);

			if (holder instanceof MyViewHolder) {
				// Only MyViewHolder rows reach this point, and their positions are below
				// orders.size().
				RechargeOrder order = orders.get(position);
				MyViewHolder myHolder = (MyViewHolder)holder;
				myHolder.orderIdView.setText(order.orderId);
				myHolder.statusView.setText(order.status);
				myHolder.timeView.setText(order.rechargeTime);
				// The amount is formatted by StringUtil.D2NiceComma and given the yuan suffix.
				myHolder.moneyView.setText(StringUtil.D2NiceComma(order.money) + "元");
			}
		}

		@Override
		public int getItemCount() {
			// The extra 1 is the footer row.
			return orders.size() + 1;
		}


		class MyViewHolder extends RecyclerView.ViewHolder {

			TextView orderIdView;
			TextView statusView;
			TextView timeView;
			TextView moneyView;

			public MyViewHolder(View itemView) {
				super(itemView);

				orderIdView = (TextView) itemView.findViewById(R.id.order_num);
				statusView = (TextView) itemView.findViewById(R.id.order_state);
				timeView = (TextView) itemView.findViewById(R.id.order_time);
				moneyView = (TextView) itemView.findViewById(R.id.order_money);
			}
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {


			public FooterViewHolder(View itemView) {
				super(itemView);
			}
		}


	}

	protected void initData() {
		orders = new ArrayList<RechargeOrder>();
		// The IDs are the fixed prefix plus i. Every entry shares the same status, time and
		// amount.
		for (int i = 0; i < 20; i++) {
			RechargeOrder order = new RechargeOrder();
			order.orderId = "C821615000" + i;
			order.status = "充值成功";
			order.rechargeTime = "2017-07-12\n10:13:46";
			order.money = 30.00;
			orders.add(order);
		}
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.display(4);
		titleBar.setBackgroundColor(Color.WHITE);

		titleBar.getTitleText().setText("充值记录");
		titleBar.getTitleText().setTextColor(Color.BLACK);


		titleBar.getLeftIcon().setImageResource(R.drawable.back);
		titleBar.getLeftText().setText("返回");
		titleBar.getLeftText().setTextColor(Color.BLACK);

		// The right text is hidden. Only the left button gets a handler, and it closes the screen.
		titleBar.getRightText().setVisibility(View.GONE);
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
