/*
 * Builds a title bar in code from XML attributes instead of inflating a layout. It contains a left
 * icon or left text, a centred title with an optional icon text to its right, and a right icon or
 * a right text with a point badge stacked in a frame. All clickable children share one click
 * listener, and onClick uses their string tags to send each click to the left or right callback.
 * After construction, setters change the title and the right text's content, color, size, enabled
 * state and visibility.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

/**
 * One OnClickListener serves every clickable child, and their tags tell the clicks apart.
 */
public class TopBar extends RelativeLayout implements View.OnClickListener{
    private TypeFaceTextView tvRightTextView;
    private TextView tvTitle;
    private onTopBarClickListener onTopBarClickListener;
    private PointView pointView;
    private Context mContext;

    public TopBar(Context context) {
        this(context,null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs,
                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs,defStyleAttr);
    }

    private void init(AttributeSet attrs,int defStyleAttr){
        // The horizontal padding is 7 dp on the left and 15 dp on the right, with none at the top
        // or bottom.
        setPadding(ScreenInfo.dip2Px(7),0,ScreenInfo.dip2Px(15),0);
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.TopBar);
        String textTitle = a.getString(R.styleable.TopBar_titleText);
        // Each color attribute that is not set defaults to white.
        int textColor = a.getColor(R.styleable.TopBar_titleColor, getResources().getColor(android.R.color.white));
        a.getDimension(R.styleable.TopBar_titleSize, 15);
        int ivLeft = a.getResourceId(R.styleable.TopBar_leftIcon, 0);
        int ivRight = a
                .getResourceId(R.styleable.TopBar_rightIcon, 0);
        boolean isShowRightIv = a.getBoolean(R.styleable.TopBar_showRightIcon, false);
        boolean isShowRightTv = a.getBoolean(R.styleable.TopBar_showRightText, false);
        // The left icon is shown unless the attribute turns it off; the right icon, right text,
        // left text and option icon are hidden unless turned on.
        boolean isShowIvLeft = a.getBoolean(R.styleable.TopBar_showLeftIcon, true);

        //左边TextView
        String textViewLeft = a.getString(R.styleable.TopBar_leftText);
        boolean isShowTextLeft = a.getBoolean(R.styleable.TopBar_showLeftText, false);
        a.getDimension(R.styleable.TopBar_leftTextSize, 15);
        int tvLeftColor = a.getColor(R.styleable.TopBar_leftTextColor, getResources().getColor(android.R.color.white));

        String rightText = a.getString(R.styleable.TopBar_rightText);
        int rightTextColor = a.getColor(R.styleable.TopBar_rightTextColor, getResources().getColor(android.R.color.white));
        a.getDimension(R.styleable.TopBar_rightTextSize, 15);

        String optionIc = a.getString(R.styleable.TopBar_optionIcon);
        int optionIcColor = a.getColor(R.styleable.TopBar_optionIconColor, getResources().getColor(android.R.color.white));
        float optionIcSize = a.getDimension(R.styleable.TopBar_optionIconSize, 15);
        boolean isVisibleOptionIc = a.getBoolean(R.styleable.TopBar_showOptionIcon, false);

        // Recycled after the last read; from here on only the local copies are used.
        a.recycle();
        ImageView ivL=new ImageView(mContext);
        ImageView ivR=new ImageView(mContext);
        TypeFaceTextView tvLeft=new TypeFaceTextView(mContext);
        FrameLayout flRightTextSession=new FrameLayout(mContext);
        tvRightTextView=new TypeFaceTextView(mContext);
        tvTitle=new TextView(mContext);
        // The id lets the option icon be positioned RIGHT_OF the title.
        tvTitle.setId(R.id.tv_title);
        TypeFaceTextView tvIcOption=new TypeFaceTextView(mContext);
        RelativeLayout.LayoutParams tvTitleParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams ivLeftParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams ivRightParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tvTitleParams.addRule(CENTER_IN_PARENT);
        ivLeftParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        ivLeftParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        ivRightParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        ivRightParams.addRule(ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

        // The left icon gets its own fixed 35 by 58 dp box; ivLeftParams goes to tvLeft instead.
        RelativeLayout.LayoutParams ivParams=new RelativeLayout.LayoutParams(ScreenInfo.dip2Px(35), ScreenInfo.dip2Px(58));
        ivParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        ivParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ivL.setLayoutParams(ivParams);

        tvTitle.setLayoutParams(tvTitleParams);
        ivR.setLayoutParams(ivRightParams);
        // The right icon and the right-text frame share one LayoutParams object, so both sit at
        // the right edge and overlap.
        flRightTextSession.setLayoutParams(ivRightParams);

        ivL.setClickable(true);
        ivL.setOnClickListener(this);
        // ivL and tvLeft both use the tag "left", so either one triggers the left callback.
        ivL.setTag("left");

        ivR.setClickable(true);
        ivR.setOnClickListener(this);
        ivR.setTag("right");

        ivR.setVisibility(isShowRightIv?View.VISIBLE:View.GONE);
        tvRightTextView.setVisibility(isShowRightTv?View.VISIBLE:View.GONE);
        ivL.setVisibility(isShowIvLeft?View.VISIBLE:View.INVISIBLE);//invisible需要这件事图片占位置

        tvRightTextView.setClickable(true);
        tvRightTextView.setOnClickListener(this);
        tvRightTextView.setTag("tvRight");
        tvRightTextView.setText(rightText);
        tvRightTextView.setTextColor(rightTextColor);
        tvRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(50f));

        pointView=new PointView(mContext);
        pointView.setVisibility(View.GONE);
        // The badge stays hidden until setPointViewVisible(true) is called.
        pointView.setTargetView(tvRightTextView);

        flRightTextSession.addView(tvRightTextView);
        // The badge is added after the text, so the FrameLayout draws it on top of the text.
        flRightTextSession.addView(pointView);

        tvLeft.setLayoutParams(ivLeftParams);
        tvLeft.setClickable(true);
        tvLeft.setOnClickListener(this);
        tvLeft.setTag("left");
        tvLeft.setVisibility(isShowTextLeft ? View.VISIBLE : View.GONE);
        tvLeft.setTextColor(tvLeftColor);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(50f));
        tvLeft.setText(textViewLeft);

        addView(ivL);
        addView(tvLeft);
        addView(ivR);
        addView(tvTitle);

        RelativeLayout.LayoutParams tvIcParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvIcParams.addRule(CENTER_IN_PARENT);
        // The option icon is placed to the right of the title by its id.
        tvIcParams.addRule(RIGHT_OF,R.id.tv_title);

        tvIcOption.setLayoutParams(tvIcParams);
        tvIcOption.setText(optionIc);
        tvIcOption.setTextColor(optionIcColor);
        tvIcOption.setTextSize(optionIcSize);
        tvIcOption.setVisibility(isVisibleOptionIc?View.VISIBLE:View.GONE);
        // The left padding is 10 raw pixels, not dp.
        tvIcOption.setPadding(10,0,0,0);

        addView(tvIcOption);


        // The right-text frame is added last, so it is drawn above the right icon that shares its
        // position.
        addView(flRightTextSession);

        ivL.setImageResource(ivLeft);
        ivR.setImageResource(ivRight);
        tvTitle.setText(textTitle);
        tvTitle.setTextColor(textColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(60f));
    }

    public TextView getRightTextView(){
        return tvRightTextView;
    }

    public void setPointViewVisible(boolean visibility){
        pointView.setVisibility(visibility?View.VISIBLE:View.GONE);
    }

    public View getPointView(){
        return pointView;
    }

    /**
     * 点击回调分发
     */
    @Override
    public void onClick(View v) {
        if(onTopBarClickListener!=null){
            // Clicks that arrive before a listener is set are dropped. Both "right" and "tvRight"
            // lead to onRightClickListener. Every clickable child is tagged in init, so getTag is
            // non-null here.
            switch(v.getTag().toString()){
                case "left":
                    onTopBarClickListener.onLeftClickListener();
                    break;
                case "right":
                    onTopBarClickListener.onRightClickListener();
                    break;
                case "tvRight":
                    onTopBarClickListener.onRightClickListener();
                    break;
            }
        }
    }
    public interface onTopBarClickListener{
        void onLeftClickListener();
        void onRightClickListener();
    }
    public void setOnTopBarClickListener(onTopBarClickListener onTopBarClickListener) {
        this.onTopBarClickListener = onTopBarClickListener;
    }
    /**
     * 给标题使用的方法
     * */

    public void setTitle(String title){
        tvTitle.setText(title);
    }
    public void setRightTextEnable(boolean enable){
        tvRightTextView.setEnabled(enable);
    }
    /**
     * Changes only the right text's color; the title keeps its color from the attributes.
     */
    public void setTextColor(ColorStateList colorStateList){
        tvRightTextView.setTextColor(colorStateList);
    }
    public void setRightText(String rightText){
        tvRightTextView.setText(rightText);
    }
    /**
     * The value is scaled and then applied as pixels; for example, 40 with a scale of 1.5 gives 60
     * px.
     */
    public void setRightTextSize(int rightTextSize){
        tvRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rightTextSize*ScreenInfo.getScale());
    }
    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setRightTextVisible(int visible){
        tvRightTextView.setVisibility(visible);
    }
}
