/*
 * Builds a payment-channel chooser dialog: a vertical layout with a user-id header above a list
 * holding one row per given channel plus a final "unfinishTransaction" row. Every row is a
 * ListButton given the same identity, product ids, consume flag, serv, customId and listener.
 * Tapping a row runs its callback and then closes the dialog. The click handler closes the dialog
 * through the field that show() sets, and cancelling that dialog reports onCancel to the listener.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.R;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONException;

public class PaymentChooserBuilder extends AlertDialog.Builder {              
    

	private Activity mActivity;
	private DorraraBase mDorrara;
	private View shareDialogView;
	private ListView buttonList;
	private ArrayList<ListButton> items;
	/**
	 * Assigned only in show(); the row-click handler below hides and dismisses through this field.
	 */
	private AlertDialog dialog;
    private DorraraBase.DialogListener listener;
    private String userIdentity;
    private String mAppId;
    private String serv;
    private String customId;
    private boolean consumable;
    
    public PaymentChooserBuilder(Activity activity, DorraraBase memo, ArrayList<String> channels, ArrayList<String> productID, ArrayList<String> googleProductID, String identity, String googleproductID, boolean consume,
    		String serv, String customId, DorraraBase.DialogListener listener) throws JSONException {
        	super(activity);

            mActivity = activity;
            // A valid session's player id takes precedence over the passed identity; it must be
            // set before makeDialogView(), which prints it in the header.
            userIdentity = memo.isSessionValid()? memo.getPlayerId() : identity;
            this.serv = serv;
            this.customId = customId;
            // Also creates buttonList, which the adapter and click listener further down rely on.
            shareDialogView = makeDialogView();
            this.setView(shareDialogView);
            mDorrara = memo;
            this.listener = listener;
            consumable = consume;
            mAppId=memo.getAppId();
     	
            items = new ArrayList<ListButton>();            
            
            // Rows follow the order of channels, so list position i is items index i; an empty
            // channels list still leaves the unfinishTransaction row.
            for (int i=0; i<channels.size(); i++) {

                ListButton item = new ListButton(mActivity,mDorrara,channels.get(i),userIdentity,googleproductID,consumable,serv, customId, productID, googleProductID, listener);
                items.add(item);
            }
            ListButton unFinishTransactionItem = new ListButton(mActivity,mDorrara,"unfinishTransaction",userIdentity,googleproductID,consumable,serv, customId, productID, googleProductID, listener);
            items.add(unFinishTransactionItem);
            ChooserAdapter adapter =new ChooserAdapter(mActivity,items);
            buttonList.setAdapter(adapter);
            buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes items directly because the adapter was built from this same
					// list.
					items.get(position).callback();
					dialog.hide();
					dialog.dismiss();
				}
            	
            });
	
	}
	public AlertDialog show()
	{

	    // The created dialog is stored so row clicks can close it; the transparent window
	    // background lets the layout's own background drawable show through.
	    dialog =  super.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				listener.onCancel();				
			}});

        // After dialog.show() the custom view sits inside a parent ViewGroup from the dialog;
        // clearing that parent's padding lets the content fill the dialog.
        ViewGroup parent = (ViewGroup)shareDialogView.getParent();    
        parent.setPadding(0,0,0,0);		
		return dialog;
	}
	
	public int dp2px(int dp)
	{
		// Multiplies by display density and truncates: 16 dp at density 1.5 gives 24 px, while 5
		// dp at 1.5 gives 7 because 7.5 is cut.
		float d = mActivity.getResources().getDisplayMetrics().density;

		int px = (int)(dp * d);    
		return px;
	}

	private View makeDialogView()
	{
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource((R.drawable.dorrara_pay_background));
	

		TextView pt = new TextView(mActivity);
		pt.setText(MText.getText("UserId:") + " " + userIdentity);
		pt.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		pt.setTextColor(Color.WHITE);
		pt.setShadowLayer(25F, 0F, 0F, Color.rgb(200, 200, 200));
		pt.setTextSize(20);
		// Zero divider height and a transparent cache hint keep rows on the layout background;
		// scrollbars stay visible instead of fading.
		buttonList = new ListView(mActivity);
		buttonList.setSelector(R.drawable.dorrara_area_light);
		buttonList.setDividerHeight(0);
		buttonList.setCacheColorHint(Color.TRANSPARENT);
		buttonList.setScrollbarFadingEnabled(false);
		
		buttonList.setPadding(0, 0, 0, dp2px(4));
    	layout.addView(pt);    	
    	layout.addView(buttonList);
		return layout;
	}

}
