/*
 * Shows the user's earnings screen: a summary of paid and unpaid earnings above a two-tab list of
 * referral earnings and payouts. onCreateView binds the views, requests the summary, and selects
 * the referral tab, which fetches its first rows. Tab clicks go through updateTab to
 * updateReferral or updatePayouts, which restyle the tabs, store currentItem and fetch the first
 * 20 rows for that tab into earningsList. setList rebuilds the adapter from earningsList and
 * attaches myscroll, whose idle-at-bottom check calls loadMoreItems to page further payouts. The
 * fetch callbacks and the scroll path share earningsList, earningsAdapter, currentItem, isLoading
 * and totalRecordsFromApi.
 */
package com.telvazo.customer.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.PayoutBankDetailActivity;
import com.telvazo.customer.adapters.EarningsAdapterNew;
import com.telvazo.customer.beans.EarningsBean;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.GetEarningSummaryApi;
import com.telvazo.customer.presenter.webapi.PayoutsApi;
import com.telvazo.customer.presenter.webapi.ReferralEarningApi;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EarningsFragmentNew extends BaseFragment implements View.OnClickListener {
	RelativeLayout relativeTopBalance,relativeReferral,relativePayout;
	TextView tvReferral,tvPayout,tv_total_earning_paid,tv_earning_to_paid;
	TextView tvEmptyResult;
	private RecyclerView walletListRecycleView;
	private LinearLayoutManager linearLayoutManager;
	private ArrayList<EarningsBean> earningsList;
	private EarningsAdapterNew earningsAdapter;
	/**
	 * True while a load-more payout request is in flight; the scroll listener does not start
	 * another load while it is set.
	 */
	private boolean isLoading;
	/**
	 * Reset to 0 when the payout tab is fetched afresh and set to the loaded row count after each
	 * extra page.
	 */
	private int page = 0;
	TextView tv_minimum_payout;
	View view_round1, view_round2,view_round3;
	/**
	 * Total payout count parsed from the apiMsg of a payout response; loadMoreItems compares it
	 * with earningsList.size() to decide whether more pages exist.
	 */
	private int totalRecordsFromApi;

	HomeActivity homeActivity;
	/**
	 * Date range passed to the summary, referral and payout requests.
	 */
	String fromDate = "";
	String	toDate = "";
	/**
	 * Selected tab: 0 for referrals, 1 for payouts.
	 */
	int currentItem = 0;
	/**
	 * Set to 1 by either tab click.
	 */
	int mCurrentPagerState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initview must bind the summary labels before the summary callback writes
		// to them, and initTab must assign the tab layouts before setListener registers clicks on
		// them. If anything throws, the view is still returned as far as it was built.
		try {
			view = inflater.inflate(R.layout.fragment_earnings_new, container, false);
			this.container = container;
			homeActivity = (HomeActivity) getActivity();
			initview(view);
			getEarningSummaryApi(fromDate,toDate);
			initTab();
			setToolBar();
			setListener();
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return view;

	}

	@Override
	protected void setToolBar() {
		// The super call is expected to set up the toolbar views used below; the left button goes
		// back and the right one opens the bank detail screen.
		super.setToolBar();
		imgLeftToolbar.setImageResource(R.mipmap.back22);
		tvCenterToolbar.setVisibility(View.VISIBLE);
		imgCenterToolbar.setVisibility(View.GONE);
		tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_earnings));
		relativeLeftToolbar.setOnClickListener(this);
		relativeLeftToolbar.setOnClickListener(this);
		relativeRihgtToolbar.setOnClickListener(this);
		relativeRihgtToolbar.setVisibility(View.VISIBLE);
		imgRightToolbar.setImageResource(R.mipmap.bank_icon36);

	}

	/**
	 * function to initiate all elements
	 * 
	 * @param view
	 */
	private void initview(View view) {
		relativeTopBalance = (RelativeLayout) view.findViewById(R.id.relative_top_balance);
		tvEmptyResult = (TextView) view.findViewById(R.id.text_empty_result);
		walletListRecycleView = (RecyclerView) view.findViewById(R.id.wallet_list_recycle_view);
		linearLayoutManager = new LinearLayoutManager(getContext());
		walletListRecycleView.setLayoutManager(linearLayoutManager);
		tv_total_earning_paid = (TextView) view.findViewById(R.id.tv_total_earning_paid);
		tv_earning_to_paid = (TextView)view.findViewById(R.id.tv_earning_to_paid);
		tv_minimum_payout = (TextView)view.findViewById(R.id.tv_minimum_payout);
		// Joins part1, a space, the currency string, the configured minimum payout, a space and
		// part2; a minimum of 50 gives "part1 <currency>50 part2".
		tv_minimum_payout.setText(ResourceUtils.getString(R.string.payout_screen_line1_part1)+" "+ResourceUtils.getString(R.string.default_currency) + TaxiappApplication.getInstance().getConfigurationApiBean().minimum_payout+" "+ResourceUtils.getString(R.string.payout_screen_line1_part2));
		try {
			view_round1 = view.findViewById(R.id.view_round1);
			view_round2 = view.findViewById(R.id.view_round2);
			view_round3 = view.findViewById(R.id.view_round3);
			// One drawable instance, tinted by multiplying with gray_dark, becomes the background
			// of all three round views; on API levels below 16 their backgrounds are left as they
			// are.
			Drawable drawable = ResourceUtils.getDrawable(R.drawable.white_circular_view_bg);
			drawable.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor(R.color.gray_dark), PorterDuff.Mode.MULTIPLY));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view_round1.setBackground(drawable);
				view_round2.setBackground(drawable);
				view_round3.setBackground(drawable);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void initTab() {
		relativeReferral = (RelativeLayout) view.findViewById(R.id.relative_referral);
		relativePayout = (RelativeLayout) view.findViewById(R.id.relative_payout);
		tvReferral = (TextView) view.findViewById(R.id.tv_referral);
		tvPayout = (TextView) view.findViewById(R.id.tv_payout);
		// Selects the referral tab, which also starts the first referral fetch.
		updateReferral(0);
	}

	private void setListener() {
		relativeReferral.setOnClickListener(this);
		relativePayout.setOnClickListener(this);
	}

	/**
	 * This method set the list with the adapter
	 */
	private void setList(final int tabType) {
		// The scroll listener is removed before each rebuild because addOnScrollListener keeps
		// every registration, so a second add would fire loadMoreItems twice per scroll.
		try {
			if (null != walletListRecycleView)
				walletListRecycleView.removeOnScrollListener(myscroll);
		} catch (Exception e) {
			try {
				ExceptionHandler.printStackTrace(e);
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}
		try {
			// A new adapter is built from earningsList each time, and the scroll listener is
			// attached only when there are rows; a null or empty list shows the empty-result text
			// instead.
			if (null != earningsList && !earningsList.isEmpty()) {
				tvEmptyResult.setVisibility(View.GONE);
				walletListRecycleView.setVisibility(View.VISIBLE);
				earningsAdapter = new EarningsAdapterNew(getActivity(), earningsList, tabType);
				walletListRecycleView.setAdapter(earningsAdapter);
				earningsAdapter.notifyDataSetChanged();
				walletListRecycleView.addOnScrollListener(myscroll);
			} else {
				tvEmptyResult.setVisibility(View.VISIBLE);
				walletListRecycleView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC and reformats it with a 'T' separator,
	 * three-digit milliseconds and a trailing 'Z'. On a parse failure it returns an empty string.
	 */
	public String getDateFormat(String date) {

		SimpleDateFormat fmt;
		String ltime = "";

		try {
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date format = fmt.parse(date);

			SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			fmtOut.setTimeZone(TimeZone.getTimeZone("UTC"));
			String strtime = fmtOut.format(format);

			// ISO-8601 timestamp in UTC
			ltime = fmtOut.format(format);

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return ltime;
	}

	/***
	 * API function to get the referral earnings list from the server
	 * 
	 * @param startdate
	 * @param enddate
	 */
	public void getReferralEarnings(String startdate, String enddate) {
		try {
			// Both the list and the empty text are hidden while the progress dialog shows, so
			// neither stale rows nor a stale empty message appear during the load.
			walletListRecycleView.setVisibility(View.GONE);
			tvEmptyResult.setVisibility(View.GONE);
			showCustomProgressDialog(getActivity(), "");

			// Always requests offset 0 and 20 rows; the referral tab does not page further.
			new ReferralEarningApi().callReferralEarningApiWithLimit(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(), SharedPreferenceManager.getInstance().getUserId(), startdate, enddate,0,
					20, new ReferralEarningApi.ApiTransactionResponseListener() {

						@Override
						public void onSuccess(Object arrayList, String apiMsg, String msgCode, String totalPage, String completedTrips, String cancelledTrips) {
							hideCustomProgressDialog(getActivity());
							// Replaces the list outright; setList(0) then builds a fresh adapter
							// in referral mode.
							earningsList = (ArrayList<EarningsBean>) arrayList;
							setList(0);
						}

						@Override
						public void onFaillure(String message) {
							hideCustomProgressDialog(getActivity());
							// On failure the list is emptied so setList shows the empty text
							// rather than the previous tab's rows.
							if (null != earningsList && !earningsList.isEmpty())
								earningsList.clear();
							setList(0);
							// Newlines are stripped first so a message that spans lines still
							// matches. "limit is not defined" and "No record found." are treated
							// as an empty result and raise no error.
							message = message.replaceAll("\n", "");
							if (message.trim().equalsIgnoreCase("limit is not defined")||
									message.trim().equalsIgnoreCase("No record found.")) {

							} else {
								ErrorUtils.showApiResponseOnError(getActivity(), message);
							}
						}

						@Override
						public void onFaillure403(String message) {
							hideCustomProgressDialog(getActivity());
							if (null != earningsList && !earningsList.isEmpty())
								earningsList.clear();
							setList(0);
							// Same handling as onFaillure, but other messages go to the 403 error
							// display.
							message = message.replaceAll("\n", "");
							if (message.trim().equalsIgnoreCase("limit is not defined")||
									message.trim().equalsIgnoreCase("No record found.")) {

							} else {
								ErrorUtils.showApiResponseOnErrorFor403(getActivity(), message);
							}
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 203 is also the request code used when opening the bank detail screen. On that result,
		// the referral tab is reselected and refetched even if payouts were showing.
		if (resultCode == 203){
			updateReferral(0);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.relative_toolbarleft:
				homeActivity.backToFragment();
				break;

			case R.id.relative_payout:
				mCurrentPagerState = 1;
				// Clicking the tab that is already selected does nothing, so no repeat fetch is
				// made.
				if (currentItem != 1) {
					updateTab(1);
				}
				break;

			case R.id.relative_referral:
				mCurrentPagerState = 1;
				if (currentItem != 0) {
					updateTab(0);
				}
				break;

			case R.id.relative_toolbarright :
				// Opened for a result so that onActivityResult can refresh the list when this
				// screen returns.
				startActivityForResult(new Intent(getActivity(), PayoutBankDetailActivity.class),203);
				getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
				break;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers this fragment with HomeActivity as the one currently shown.
		homeActivity.setCurrentOpenedFragment(this);
	}

	public void updateTab(int currentItem) {
		// 0 selects referrals; any other value selects payouts.
		if (currentItem == 0) {
			updateReferral(currentItem);
		} else {
			updatePayouts(currentItem);
		}
	}

	/**
	 * This method update referral value
	 * @param currentItem Position
	 */
	public void updateReferral(int currentItem) {
		// The selected tab gets the blue ripple background with white text and the other gets the
		// white background with gray text. setBackground needs API 16, so setBackgroundDrawable is
		// used below that.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				relativeReferral.setBackground(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
				relativePayout.setBackground(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
			} else {
				relativeReferral.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
				relativePayout.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
			}
			tvReferral.setTextColor(ResourceUtils.getColor(R.color.white));
			tvPayout.setTextColor(ResourceUtils.getColor(R.color.gray_dark_light));
			this.currentItem = currentItem;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		// Runs outside the try, so the fetch still happens if the restyling throws.
		getReferralEarnings(fromDate, toDate);
	}

	/**
	 * This method update payout value
	 *
	 * @param currentItem Position
	 */
	public void updatePayouts(int currentItem) {
		try {
			// Mirror of updateReferral with the blue styling on the payout tab.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				relativeReferral.setBackground(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
				relativePayout.setBackground(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
			} else {
				relativeReferral.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
				relativePayout.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
			}
			tvReferral.setTextColor(ResourceUtils.getColor(R.color.gray_dark_light));
			tvPayout.setTextColor(ResourceUtils.getColor(R.color.white));
			this.currentItem = currentItem;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		getPayouts(fromDate, toDate);
	}

	/***
	 * API function to get the payouts list from the server
	 *
	 * @param startdate
	 * @param enddate
	 */
	public void getPayouts(String startdate, String enddate) {
		try {
			// A fresh payout fetch restarts paging from the first row.
			page = 0;
			walletListRecycleView.setVisibility(View.GONE);
			tvEmptyResult.setVisibility(View.GONE);
			showCustomProgressDialog(getActivity(), "");

			new PayoutsApi().callPayoutsApiWithLimit(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(), SharedPreferenceManager.getInstance().getUserId(), startdate, enddate,0,
					20, new PayoutsApi.ApiTransactionResponseListener() {

						@Override
						public void onSuccess(Object arrayList, String apiMsg, String msgCode, String totalPage) {
							hideCustomProgressDialog(getActivity());
							try {
								// apiMsg carries the total payout count here; if it does not
								// parse, the previous total is kept.
								totalRecordsFromApi = Integer.parseInt(apiMsg);
							} catch (Exception e) {
								e.printStackTrace();
							}
							earningsList = (ArrayList<EarningsBean>) arrayList;
							setList(1);
						}

						@Override
						public void onFaillure(String message) {
							hideCustomProgressDialog(getActivity());
							if (null != earningsList && !earningsList.isEmpty())
								earningsList.clear();
							setList(1);
							message = message.replaceAll("\n", "");
							if (message.trim().equalsIgnoreCase("limit is not defined")||
									message.trim().equalsIgnoreCase("No record found.")) {

							} else {
								ErrorUtils.showApiResponseOnError(getActivity(), message);
							}
						}

						@Override
						public void onFaillure403(String message) {
							hideCustomProgressDialog(getActivity());
							if (null != earningsList && !earningsList.isEmpty())
								earningsList.clear();
							setList(1);
							message = message.replaceAll("\n", "");
							if (message.trim().equalsIgnoreCase("limit is not defined")||
									message.trim().equalsIgnoreCase("No record found.")) {

							} else {
								ErrorUtils.showApiResponseOnErrorFor403(getActivity(), message);
							}
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * call to this function to load more payouts
	 */
	private void loadMoreItems() {
		// Only the payout tab pages (referrals come whole). With fewer than 10 rows in the adapter,
		// no further page is requested.
		if (currentItem != 1 || (earningsAdapter != null && earningsAdapter.getItemCount() < 10))
			return;
		// The number of rows already loaded is used as the offset of the next request. With 20
		// loaded and a total of 45, the footer is added, the list scrolls to it, and rows 20
		// onward are requested with a limit of 20; with 45 of 45 loaded, the footer is added and
		// removed at once.
		int currentCounter = earningsList.size();
		int totalCounterFromApi = totalRecordsFromApi;
		isLoading = true;

		if (earningsAdapter != null) {
			// A bean flagged as a footer stands for the loading row at the end of the list.
			EarningsBean footer = new EarningsBean();
			footer.setFooterview(true);
			earningsAdapter.addLoadmoreFooter(footer);
			if (currentCounter < totalCounterFromApi)
				walletListRecycleView.smoothScrollToPosition(earningsAdapter.getItemCount() - 1);
		}
		if (currentCounter < totalCounterFromApi) {
			getLoadMorePayouts("","", currentCounter, 20);
		} else {
			earningsAdapter.removeFooter();
			isLoading = false;
		}

	}

	/**
	 * Appends one more page of payouts to the current list instead of replacing it; the footer and
	 * isLoading set by loadMoreItems are cleared on every callback path.
	 */
	public void getLoadMorePayouts(String startdate, String enddate,int offset,int limit) {
		try {
			new PayoutsApi().callPayoutsApiWithLimit(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(), SharedPreferenceManager.getInstance().getUserId(), startdate, enddate,offset,
					limit, new PayoutsApi.ApiTransactionResponseListener() {

						@Override
						public void onSuccess(Object arrayList, String apiMsg, String msgCode, String totalPage) {
							// The total is only updated when the response carries a non-blank
							// apiMsg.
							if (!Validation.isStringNullOrBlank(apiMsg)) {

								try {
									totalRecordsFromApi = Integer.parseInt(apiMsg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							ArrayList<EarningsBean> loadedPage = (ArrayList<EarningsBean>) arrayList;
							// If the user switched to the referral tab while the request was
							// running, the page is dropped, because earningsList now holds
							// referral rows.
							if (currentItem != 1) {
								isLoading = false;
								return;
							}
							// The footer is removed before appending, so the new rows follow the
							// last data row instead of the loading row.
							earningsAdapter.removeFooter();
							isLoading = false;
							for (int i = 0; i < loadedPage.size(); i++) {
								earningsList.add(loadedPage.get(i));
							}
							// The new rows are passed with their start index and the last index.
							// For example, with 20 rows shown and 20 more returned, the range is
							// 20 to 39, and page becomes 40 for the next batch.
							earningsAdapter.addRange(loadedPage, earningsList.size() - loadedPage.size(), earningsList.size() - 1);
							page = earningsList.size();
						}

						@Override
						public void onFaillure(String message) {
							// On failure only the footer and the loading flag are reset, so a
							// later scroll to the bottom can retry the same offset.
							earningsAdapter.removeFooter();
							isLoading = false;
						}

						@Override
						public void onFaillure403(String message) {
							earningsAdapter.removeFooter();
							isLoading = false;
						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Attached by setList only while the list has rows.
	 */
	RecyclerView.OnScrollListener myscroll = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// when scrolling stops at the last item, load the next page
			if (newState == 0) {
				// Loads only when no load is running and the last item, at position count minus
				// one, is visible; with 20 rows that means position 19.
				if (!isLoading)
					if (linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 1)
						loadMoreItems();
			}
		}
	};

	/***
	 * API call to fetch the earning Summary
	 * 
	 */
	public void getEarningSummaryApi(String fromDate,String toDate) {

		// Fills the two summary labels, each prefixed with the currency string; the unpaid amount
		// also gets a leading space. A blank value leaves its label unchanged.
		new GetEarningSummaryApi().callEarningSummary(SharedPreferenceManager.getInstance().getUserAccessToken(), SharedPreferenceManager.getInstance().getUserId(),fromDate,toDate, new ApiResponseListener<EarningsBean>() {

			@Override
			public void onSuccess(EarningsBean result) {
				if (!Validation.isStringNullOrBlank(result.getTotal_earning_paid()))
					tv_total_earning_paid.setText(ResourceUtils.getString(R.string.default_currency) + result.getTotal_earning_paid());

				if (!Validation.isStringNullOrBlank(result.getEarning_to_paid()))
					tv_earning_to_paid.setText(" "+ResourceUtils.getString(R.string.default_currency) + result.getEarning_to_paid());

			}

			// Failures leave the summary labels as the layout set them.
			@Override
			public void onFaillure(String message) {

			}

			@Override
			public void onFaillure403(String message) {

			}

		});

	}
}
