/*
 * A dialog where the user rates how a support question was handled. The user marks the question
 * solved or unsolved. For unsolved, the user picks a reason from a drop-down filled from the
 * "reasonList" array of the entry singleton's service item, and can add free text when the reason
 * id is "-7". onCreate binds the views, makes solved the default and loads the reasons, and
 * onClick toggles the two choices and shows or hides their dependent layouts. Submitting sends the
 * choice through the network singleton and shows a loading indicator. Either callback outcome then
 * closes the dialog, hides the reply dialog and reloads the URL passed to the constructor.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.opservice.Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

@SuppressWarnings("deprecation")
public class Brasaria_OpService_Question_Reply_Evaluate  extends Dialog implements OnClickListener,IOnItemSelectListener {
	private static final String Log_Tag = "Reply_Evaluate ==>";
	private TextView mEvaluateTypeView = null;
	private RelativeLayout mEvaluateTypeLayout;
	private RelativeLayout mSolvedLayout;
	private ImageView mSolvedImg;
	/**
	 * isSolved and isUnsolved are boxed and stay null until onCreate sets them, so onClick and
	 * submit rely on onCreate having run. The toggles keep at most one of them true, and both
	 * false means the user has not chosen yet.
	 */
	private Boolean isSolved;
	private RelativeLayout mUnsolvedLayout;
	private ImageView mUnsolvedImg;
	private Boolean isUnsolved;
	
	private RelativeLayout mDescribeLayout;
	private EditText mDescribeText;
	
	/**
	 * nameList and categoryIdList are parallel: index i holds the displayed "comment" and the
	 * "commentlevel" id of the same reason, so a drop-down position indexes both.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> categoryIdList = new ArrayList<String>();
	
	private Brasaria_OpService_Question_PopWindow mSpinnerPopWindow;
	
	//提交
    private Button mSubmit_btn;
    private ImageView mCloseImg;
	
    /**
     * mEvaluateType holds the commentlevel id of the selected reason and starts as the first
     * reason's id. It is sent as the solve value when the question is unsolved.
     */
    private String mEvaluateType;
	private String mEvaluateDescribe;
	
	Context mContext;
	
	private String mQId; //问题id
	private String mIndex; //第几页
	
	private String mReloadUrl; // url地址
	
	/**
	 * The constructor only stores its arguments; views are looked up later in onCreate, after
	 * setContentView.
	 */
	public Brasaria_OpService_Question_Reply_Evaluate(Context context, int theme, String qId,
			String index,String reloadUrl) {
		super(context, theme);
		mContext = context;
		mQId = qId;
		mIndex = index;
		mReloadUrl = reloadUrl;
	}
	
	private void CloseLoading() {
		// 关闭加载提示
		Brasaria_Loading.stop_Loading();
	}
	
	/**
	 * Both submit callbacks share this path: stop the loading indicator, dismiss this dialog, hide
	 * the reply dialog, then reload mReloadUrl.
	 */
	final void closeQuestionDialog(){
		CloseLoading();
		dismiss();
		//隐藏评价弹出框
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);// reload当前页面
	} 
	
	
	//提交评价信息
    private void doSubmitReplyEvaluate(){
    	// solve is "1" for solved, otherwise the selected reason id, and otherProblem stays empty
    	// when solved.
    	String solve = "";
		String otherProblem = "";
		
    	if (isSolved){
    		solve = "1"; // 已解决
    	}else{
    		// The description is Base64-encoded from the platform-default bytes with any CR or LF
    		// removed, giving a single-line value; for example "ab" becomes "YWI=".
    		mEvaluateDescribe = new String(Base64.encodeBase64(mDescribeText.getText().toString().getBytes())).replaceAll("\r|\n", "");
			if (Brasaria_Statics.IsNull(mEvaluateDescribe))
				mEvaluateDescribe = ""; 

			// The description is read for every unsolved submit, whichever reason is selected,
			// although its box is shown only for reason "-7".
			solve = mEvaluateType;
			otherProblem = mEvaluateDescribe;
    	}
    	
  	   /* 
  	     *   提交关闭问题评价
  	     * mQId 问题id
  	     * mIndex 分页索引
  	     * solve 1 已解决 其他：选择的问题原因
  	     * otherProblem 其他问题 的描述
  	   */ 
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).closeQuestionEvaluate( mQId, mIndex, solve, otherProblem,new Brasaria_OpServiceCallBack() {
			// Failure and success both go through closeQuestionDialog, so the page reloads either
			// way and only the toast text differs.
			@Override
			public void Brasaria_Fail(JSONObject json) {
				Logs.i("info", "submitQuestionEvaluate fail");
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_evaluate_submit_fail"),1);
			}

			@Override
			public void Brasaria_Success(JSONObject json) {
				Logs.i("info", "submitQuestionEvaluate Success");
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_close_evaluate_msg"),1);
			}
		});
		
		//显示loading
	    showLoading();
    }
    
    /**
     * Out-of-range positions are ignored; with three reasons, positions 0 to 2 are accepted and 3
     * leaves the selection unchanged.
     */
    private void setEvaluateType(int position){
    	if(position >= 0 && position < nameList.size()){
			String name = nameList.get(position);
			mEvaluateType = categoryIdList.get(position);
	    	mEvaluateTypeView.setText(name);
	    	
	    	//选择其他原因可输入描述
	    	if (mEvaluateType.equals("-7")){// 其他原因
	    		// Only reason id "-7" reveals the free-text box; any other reason hides it again.
	    		mDescribeLayout.setVisibility(View.VISIBLE);
	    	}else{
	    		mDescribeLayout.setVisibility(View.GONE);
	    	}
			
		}
    }
    
    private void showLoading(){
		// 显示加载提示
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext,"brasaria_tip_loading"), false);
	}
    
    /**
     * Each reasonList entry contributes its "comment" and "commentlevel" strings. The popup is
     * created and the first reason preselected only when the array has at least one entry. A null
     * item leaves everything unset, and JSON errors are logged and swallowed.
     */
    private void showSpinWindow(JSONObject jsonitem) {
    	Logs.i("info", "service showSpinWindow");
    	if (jsonitem != null) {
    		try {
    			JSONArray serviceArray = jsonitem.getJSONArray("reasonList");
    			int size = serviceArray.length();
    			if (size > 0) {
    				for (int i = 0; i < size; i++) {
    					JSONObject json = serviceArray.getJSONObject(i);
    					nameList.add(json.getString("comment"));
    					categoryIdList.add(json.getString("commentlevel"));
    				}
    				
    				mSpinnerPopWindow = new Brasaria_OpService_Question_PopWindow(mContext);
    			    mSpinnerPopWindow.refreshData(nameList, 0);
    				mSpinnerPopWindow.setItemListener(this);
    				mEvaluateTypeView.setText(nameList.get(0));
    				mEvaluateType = categoryIdList.get(0);
    			}
    		} catch (Exception e) {
    			Logs.i("info", "service showSpinWindow e ="+ e);
    		}
    	}
    }
    
    // 提交回复评价
 	private void submitReplyEvaluate() {
 		// With neither choice checked a toast is shown and nothing is sent; onCreate defaults to
 		// solved, so this case arises only after the user unchecks it.
 		if(!isSolved && !isUnsolved){
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_evaluate_submit_msg1"), 0);
 		}else{
 			doSubmitReplyEvaluate();
 		}
 			
 	}

	@Override
	public void onClick(View v) {
		if (v == mSubmit_btn) {
			// 点击提交回复评价
			submitReplyEvaluate();
		} else if (v == mSolvedLayout) {
			// Toggling solved always clears unsolved. Checking solved hides both the reason row
			// and the description, because a solved rating sends neither.
			isSolved = !isSolved;
			isUnsolved = false;
			mUnsolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			if (isSolved) {
				mSolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			} else {
				mSolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			}
		} else if (v == mUnsolvedLayout) {
			// Checking unsolved shows the reason row but keeps the description hidden, even if the
			// stored reason is "-7", until a reason is picked again from the drop-down.
			isUnsolved = !isUnsolved;
			isSolved = false;
			mSolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			if (isUnsolved) {
				mUnsolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.VISIBLE);
				mDescribeLayout.setVisibility(View.GONE);
			} else {
				mUnsolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			}
		} else if (v == mEvaluateTypeLayout) {
			// The drop-down exists only when showSpinWindow found at least one reason, so an empty
			// list leaves mSpinnerPopWindow unset.
			if (nameList.size() > 0) {
				//自适应输入框的宽度，显示
				int len = mEvaluateTypeLayout.getWidth();
				Logs.i("info", "showSpinWindow len="+ len);
				// The popup width is set to the reason row's current width so the drop-down lines
				// up under it.
				mSpinnerPopWindow.setWidth(len);
				mSpinnerPopWindow.showAsDropDown(mEvaluateTypeLayout);
				mSpinnerPopWindow.update();
			}
		} else if (v == mCloseImg) {
			// The close icon only dismisses this dialog: nothing is submitted and no page reload
			// is requested.
			CloseLoading();
			dismiss();
		}
	}

	@Override
	public void onItemClick(int position) {
		// 点击下拉列表选项 
		setEvaluateType(position);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		Logs.i("info", Log_Tag + "onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate", "layout"));
		// Touching outside cancels the dialog like the close icon, without submitting.
		setCanceledOnTouchOutside(true);
		
		mCloseImg = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_close", "id"));
		mSubmit_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_submit_btn", "id"));
		
		View evaluateView = this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_evaluate","id"));
		mEvaluateTypeView = (TextView) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_type_text","id"));
		mSolvedImg = (ImageView) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_solve_remember_box","id"));
		// Solved is the default, so pressing submit without touching anything sends solve "1".
		isSolved = true; // 默认选中 已解决
		mSolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, isSolved ? "brasaria_checkbox_on" : "brasaria_checkbox_off", "drawable")));
		
		mUnsolvedImg = (ImageView) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_remember_box","id"));
		isUnsolved = false;
		mUnsolvedImg.setImageDrawable(this.mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, isUnsolved ? "brasaria_checkbox_on" : "brasaria_checkbox_off", "drawable")));
		
		mSolvedLayout = (RelativeLayout) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_solve_layout","id"));
		mUnsolvedLayout = (RelativeLayout) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_layout","id"));
		mEvaluateTypeLayout = (RelativeLayout) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_evaluate_unsolved_type_layout", "id"));
		mDescribeLayout = (RelativeLayout) evaluateView.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_evaluate_unsolved_describe_layout", "id"));
		// The description box is looked up from the dialog root rather than from evaluateView like
		// its neighbours.
		mDescribeText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_evaluate_unsolved_describe_edittext", "id"));
		
		mSolvedLayout.setOnClickListener(this);
		mUnsolvedLayout.setOnClickListener(this);
		mEvaluateTypeLayout.setOnClickListener(this);
		mSubmit_btn.setOnClickListener(this);
		mCloseImg.setOnClickListener(this);
		
		//显示Spinner列表
		JSONObject jsonItem = Brasaria_OpService_Entry.getInstance().getServiceItem();
		// The reasons come from the entry singleton's current service item, so the drop-down
		// reflects whatever item it holds when the dialog is created.
		showSpinWindow(jsonItem);
	}
	
}
