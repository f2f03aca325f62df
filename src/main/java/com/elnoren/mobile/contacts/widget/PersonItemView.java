/*
 * Row view for one contact in a person list, filled by bindPerson or bindPersonStrict. It inflates
 * nothing itself: the child views are looked up in onFinishInflate, so it has to come from an XML
 * layout and no setter or bind may run before that. Binding sets the name, highlighted when the
 * hosting Context implements KeywordHighlightable. It also sets a status label, the not-active
 * mark, the flower stats, the photo and a description. In select mode, set by setSelect,
 * toggleSelect and a name-area click flip the checkbox and report the new state to the
 * PersonItemListener. The call and SMS buttons start telephony intents with the contact's phone
 * number.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.KeywordHighlightable;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.pref.KeywordHighlighter;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.BookUtils;
import com.gartetor.image.loader.ImageLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;

/**
 * 姓名列表项目
 * 
 */
public class PersonItemView extends LinearLayout implements View.OnClickListener{
    private Context context;
    private PersonItemListener personItemListener;
    public ImageView photo;
    public TextView name;
    public TextView descText;
    public ViewGroup nameContainer;
    public TextView selfCreateLabel;		//本人创建标签
    public TextView notActiveLabel;
    private ContactPersonInfo personInfo;
    public TextView attentionLabel;
    public LinearLayout attentionLayout;
    public TextView attentionMeLabel;
    public StatisUserDataView flowerView;
    public CheckBox selectCheckBox;
    public View itemContainer;
    public TextView inviteButton;
    public TextView deleteButton;
    public ImageView phoneCallButton;
    public ImageView phoneMessageButton;

    private boolean selectMode = false;
    private int from;
    private ImageLoader imageLoader = ImageLoader
            .getInstance();
    /**
     * Static, so one flag covers every row in the process. When it is false, each bind shows the
     * placeholder head icon and loads nothing.
     */
    public static boolean sLoadRemotePhotos = true;

    public PersonItemView(Context context) {
        this(context, null);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setFrom(int from) {
        this.from = from;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = this.findViewById(R.id.itemContainer);
        photo = (ImageView) findViewById(R.id.ivPhoto);
        name = (TextView) findViewById(R.id.tv_name);
        nameContainer = (ViewGroup) findViewById(R.id.vg_name);
        selfCreateLabel = (TextView) findViewById(R.id.tv_self_create);
        notActiveLabel = (TextView) findViewById(R.id.tv_not_active);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_selected);
        // The box does not handle its own taps; its state changes only through setChecked,
        // toggleSelect and onClick here.
        selectCheckBox.setClickable(false);
        inviteButton = (TextView) findViewById(R.id.tvInvite);
        deleteButton = (TextView) findViewById(R.id.tvDelete);
        attentionLabel = (TextView) findViewById(R.id.tv_attention);
        attentionLayout = (LinearLayout) findViewById(R.id.linearl_attention);
        attentionMeLabel = (TextView) findViewById(R.id.tvAttentionMe);
        flowerView = (StatisUserDataView) this.findViewById(R.id.userFlower);
        descText = (TextView) findViewById(R.id.tv_desc);
        // These two are looked up through BookUtils.findView, unlike the rest, and use this view
        // as their click handler.
        phoneCallButton = (ImageView) BookUtils.findView(this, R.id.btnPhoneCall);
        phoneMessageButton = (ImageView) BookUtils.findView(this, R.id.btnPhoneMessage);
        phoneCallButton.setOnClickListener(this);
        phoneMessageButton.setOnClickListener(this);
    }
    
    public void setSelect(boolean value) {
	    // Changes only the flag and the checkbox's visibility. The checked state is kept, so
	    // leaving and re-entering select mode shows the old check.
	    this.selectMode = value;
	    if(value) {
	        selectCheckBox.setVisibility(View.VISIBLE);
	    } else {
	        selectCheckBox.setVisibility(View.GONE);
	    }
	}
    
    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }
    
    public void bindPerson(ContactPersonInfo person,int position) {
        personInfo = person;
        String showName = personInfo.getShowName(context);
        // Checked on every bind, so the highlight uses the host's keyword at bind time.
        if (getContext() instanceof KeywordHighlightable) {
            final SpannableStringBuilder highlightedTitle = KeywordHighlighter.highlight(showName, ((KeywordHighlightable) getContext()).getKeyword());
            name.setText(highlightedTitle);
        } else {
            name.setText(showName);
        }
        // “本人创建”标签
        boolean ownCreated = personInfo.getCata() == 2
                || personInfo.getCata() == 6
                || personInfo.getShowType() == 2;
        // Cata 2 or 6, or showType 2, gives the own-created text first. The showType checks below
        // may then replace or hide it; for example, cata 6 with showType 1 ends up hidden.
        if (ownCreated) {
        	selfCreateLabel.setText(context.getString(R.string.bookCollections_Own));
        	selfCreateLabel.setVisibility(VISIBLE);
        }
        // Later steps override earlier ones. showType 3 and 4 set their own text, 1 always hides,
        // and any other type hides unless own-created. For cata 2 with showType 0, the own-created
        // label stays.
        if(personInfo.getShowType()==3){
        	selfCreateLabel.setText(R.string.message_owner);
        	selfCreateLabel.setVisibility(View.VISIBLE);
        }else if(personInfo.getShowType()==1){
        	selfCreateLabel.setVisibility(View.GONE);
        }else if(personInfo.getShowType()==4){
        	selfCreateLabel.setText("星河学堂用户");
        	selfCreateLabel.setVisibility(View.VISIBLE);
        } else if (!ownCreated) {
        	selfCreateLabel.setVisibility(View.GONE);
        }
        
        // Status 2 marks the contact not active and hides the label, whatever the showType set.
        if(personInfo.getStatus()==2){
        	notActiveLabel.setVisibility(View.VISIBLE);
        	flowerView.setVisibility(View.GONE);
        	selfCreateLabel.setVisibility(GONE);
        }else{
        	notActiveLabel.setVisibility(View.GONE);
        	flowerView.setVisibility(View.VISIBLE);
        }
        
        UserFlowerData uf = personInfo.getUserFlowerData();
        // Runs after the status check, so flower data shows the flower view again even for a
        // status-2 contact. Missing data hides it even for an active one.
        if (uf != null) {
            UserInfo ui = person.toUserInfo();
            flowerView.bindFlowerData(uf, ui,position);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(GONE);
        }
        
        if (sLoadRemotePhotos) {
        	// The head icon is passed as the placeholder while the picture loads.
        	ActivityUtils.loadImage(getContext(), personInfo.getPic(), photo, R.drawable.icon_user_head_portrait);
        } else {
        	photo.setImageResource(R.drawable.icon_user_head_portrait);
        }
        // The description is always shown; an empty or null showDesc falls back to the department
        // text.
        if (TextUtils.isEmpty(personInfo.getShowDesc())) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(personInfo.getDept());
        } else {

            descText.setVisibility(View.VISIBLE);
            descText.setText(personInfo.getShowDesc());
        }
    }
    
    /**
     * Follows the same steps as bindPerson, plus a filter on the label after the status check.
     */
    public void bindPersonStrict(ContactPersonInfo person,int position,int from) {
    	personInfo = person;
    	String showName = personInfo.getShowName(context);
    	if (getContext() instanceof KeywordHighlightable) {
    		final SpannableStringBuilder highlightedTitle = KeywordHighlighter.highlight(showName, ((KeywordHighlightable) getContext()).getKeyword());
    		name.setText(highlightedTitle);
    	} else {
    		name.setText(showName);
    	}
        // “本人创建”标签
        boolean ownCreated = personInfo.getCata() == 2
                || personInfo.getCata() == 6
                || personInfo.getShowType() == 2;
        if (ownCreated) {
        	selfCreateLabel.setText(context.getString(R.string.bookCollections_Own));
        	selfCreateLabel.setVisibility(VISIBLE);
        }
    	if(personInfo.getShowType()==3){
    		selfCreateLabel.setText(R.string.message_owner);
    		selfCreateLabel.setVisibility(View.VISIBLE);
    	}else if(personInfo.getShowType()==1){
    		selfCreateLabel.setVisibility(View.GONE);
    	}else if(personInfo.getShowType()==4)
    	{
    		selfCreateLabel.setText("星河学堂用户");
    		selfCreateLabel.setVisibility(View.VISIBLE);
    	}else if (!ownCreated) {
    	    selfCreateLabel.setVisibility(View.GONE);
    	}
    	
    	if(personInfo.getStatus()==2){
    		notActiveLabel.setVisibility(View.VISIBLE);
    		flowerView.setVisibility(View.GONE);
    		selfCreateLabel.setVisibility(GONE);
    	}else{
    		notActiveLabel.setVisibility(View.GONE);
    		flowerView.setVisibility(View.VISIBLE);
    	}
    	
    	// A visible label whose trimmed text matches the own-created string is hidden. So cata 2
    	// with showType 0 ends with no label, while showType 3 keeps its owner label.
    	if(selfCreateLabel.getVisibility()==View.VISIBLE){
    		if(selfCreateLabel.getText().toString().trim().equals(context.getString(R.string.bookCollections_Own))){
    				selfCreateLabel.setVisibility(View.GONE);
    		}else{
    			selfCreateLabel.setVisibility(View.VISIBLE);
    		}
    	}
    	UserFlowerData uf = personInfo.getUserFlowerData();
    	if (uf != null) {
    		UserInfo ui = person.toUserInfo();
    		flowerView.bindFlowerData(uf, ui,position);
    		flowerView.setVisibility(VISIBLE);
    	} else {
    		flowerView.setVisibility(GONE);
    	}
    	
    	if (sLoadRemotePhotos) {
    		ActivityUtils.loadImage(getContext(), personInfo.getPic(), photo, R.drawable.icon_user_head_portrait);
    	} else {
    		photo.setImageResource(R.drawable.icon_user_head_portrait);
    	}
    	if (TextUtils.isEmpty(personInfo.getShowDesc())) {
    		descText.setVisibility(View.VISIBLE);
    		descText.setText(personInfo.getDept());
    	} else {
    		
    		descText.setVisibility(View.VISIBLE);
    		descText.setText(personInfo.getShowDesc());
    	}
    }

    @Override
    public void onClick(View v) {
    	// In select mode a name-area click flips the box and reports the new state. Unlike
    	// toggleSelect, it leaves the button drawable unchanged.
    	if (v == nameContainer) {
            if (selectMode) {
            	if(selectCheckBox.isChecked()){
            	  selectCheckBox.setChecked(false);
            	}else{
            		selectCheckBox.setChecked(true);
            	}
                if (personItemListener != null) {
                    personItemListener.onPersonChecked(personInfo,selectCheckBox.isChecked());
                }
            }
        }else if (v.equals(phoneCallButton)) {
            // The number is put into the URI unchecked; ACTION_CALL needs the phone-call
            // permission, and without it the dialer is opened instead.
            dialPhone(personInfo.getPhone());
        }else if(v.equals(phoneMessageButton)){
            sendSms(personInfo.getPhone());
        }
    }

    private void dialPhone(String phoneNumber) {
        // Only a SecurityException triggers the dial fallback; any other exception from
        // startActivity reaches the click handler.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        try {
            getContext().startActivity(intent);
        } catch (SecurityException e) {
            getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        }
    }

    private void sendSms(String phoneNumber) {
        // ACTION_SENDTO with an smsto: URI addresses a message to the number; nothing is caught if
        // startActivity fails.
        Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        getContext().startActivity(intent);
    }
    
    /**
     * Checkbox and drawable are switched together, as in setChecked.
     * Outside select mode nothing happens for any type.
     */
    public void toggleSelect() {
        if (selectMode) {
        	// The drawable is set together with the checked state, and the listener gets the state
        	// after the flip.
        	if(selectCheckBox.isChecked()){
        		selectCheckBox.setChecked(false);
        		 selectCheckBox.setButtonDrawable(R.drawable.state_unchecked);
        	}else{
        		selectCheckBox.setChecked(true);
        		selectCheckBox.setButtonDrawable(R.drawable.group_member_checked);
        	}
        	 if (personItemListener != null) {
                 personItemListener.onPersonChecked(personInfo,selectCheckBox.isChecked());
             }
        	
        } else {
            if (personInfo.getType() == 4) {
                return;
            }
        }
    }
    
    public void setActionVisibility(boolean showInvite,boolean showDelete){
    	// The cast requires the container's layout params to be MarginLayoutParams.
    	ViewGroup.MarginLayoutParams mpl = (MarginLayoutParams) itemContainer.getLayoutParams();
    	int width = 0;
    	// Widths are in dp: invite adds 60 and delete adds 80. With both shown, 140 dp becomes a
    	// negative right margin, for example -280 px if dp2px doubles it. That widens the
    	// container past its parent's right edge by that amount, and with neither shown the margin
    	// goes back to 0.
    	if(showInvite){
    		inviteButton.setVisibility(View.VISIBLE);
    		width+=60;
    	}else{
    		inviteButton.setVisibility(View.GONE);
    	}
    	if(showDelete){
    		deleteButton.setVisibility(View.VISIBLE);
    		width+=80;
    	}else{
    		deleteButton.setVisibility(View.GONE);
    	}
    	mpl.rightMargin = -ScreenUtil.dp2px(getContext(), width);
    	itemContainer.setLayoutParams(mpl);
    	
    }
    
    /** Shows or hides the call and SMS buttons. */
    public void setExtraVisible(boolean visible) {
        phoneCallButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        phoneMessageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the state silently: no listener call, unlike toggleSelect; the drawable is switched to match.
     */
    public void setChecked(boolean flag){
    	selectCheckBox.setChecked(flag);
    	// Uses the same drawable pair as toggleSelect, so the two stay in step.
    	selectCheckBox.setButtonDrawable(flag ? R.drawable.group_member_checked : R.drawable.state_unchecked);
    }
    
    
    
    public void setPersonItemListener(PersonItemListener listener) {
        this.personItemListener = listener;
    }
            
    /**
     * Receives a row's contact and its new checked state each time select mode flips the box.
     */
    public interface PersonItemListener {
        public void onPersonChecked(ContactPersonInfo person,boolean isSelected);
    }
    
}
