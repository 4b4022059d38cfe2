/*
 * Builds a full-size RelativeLayout inside the given container that holds several text labels, a
 * video indicator, a microphone indicator, a centered spinner and a large, faint center label, and
 * provides setters for them. The state setters take string flags such as "1" and "0". resize picks
 * a font size from the window mode and adds the layout back to the container at the new size.
 */
package com.lorbemex.suv.window;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TMT.ujet.suv.R;

public final class StatsOverlay
{
    private Context context;
    private ViewGroup container;
    private RelativeLayout rootLayout;
    private TextView videoIndicator;
    private TextView nameView;
    private TextView idLabel;
    private TextView nameLabel;
    private TextView deviceLabel;
    private TextView micIndicator;
    private TextView bottomLabel;
    private ProgressBar loadingBar;
    private TextView centerLabel;
    private TextView fpsLabel;
    /**
     * The text size shared by the labels; it starts at 16 and only resize changes it, and only for
     * a known mode.
     */
    private float fontSize;

    /**
     * Views get ids 0 to 8 because later RelativeLayout rules place some labels above others by
     * id. The sizes -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public StatsOverlay(Context context, ViewGroup container)
    {
        fontSize = 16;
        this.container = container;
        this.context = context;
        rootLayout = new RelativeLayout(this.context);
        rootLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
        this.container.addView(rootLayout);
        videoIndicator = new TextView(this.context);
        videoIndicator.setId(0);
        videoIndicator.setTextColor(android.graphics.Color.RED);
        // 4 is View.INVISIBLE: the view is hidden but still takes up layout space.
        videoIndicator.setVisibility(4);
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rules 10 and 9 pin the indicator to the parent's top and left edges.
        layoutparams.addRule(10);
        layoutparams.addRule(9);
        layoutparams.setMargins(10, 10, 0, 0);
        rootLayout.addView(videoIndicator, layoutparams);
        nameView = new TextView(this.context);
        nameView.setId(1);
        nameView.setTextColor(android.graphics.Color.GREEN);
        android.widget.RelativeLayout.LayoutParams relativelayout_layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 centers the name in the layout.
        relativelayout_layoutparams.addRule(13);
        rootLayout.addView(nameView, relativelayout_layoutparams);
        idLabel = new TextView(this.context);
        idLabel.setId(2);
        idLabel.setTextColor(android.graphics.Color.BLUE);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rules 12 and 9 place the label in the bottom-left corner, 10 px from both edges.
        layoutparams1.addRule(12);
        layoutparams1.addRule(9);
        layoutparams1.setMargins(10, 0, 0, 10);
        rootLayout.addView(idLabel, layoutparams1);
        nameLabel = new TextView(this.context);
        nameLabel.setId(3);
        nameLabel.setTextColor(android.graphics.Color.BLUE);
        android.widget.RelativeLayout.LayoutParams layoutparams4 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rule 2 places a view above the view with the given id. nameLabel sits on idLabel and
        // deviceLabel on nameLabel, building a column up from the bottom-left.
        layoutparams4.addRule(2, 2);
        layoutparams4.addRule(9);
        layoutparams4.setMargins(10, 0, 0, 6);
        rootLayout.addView(nameLabel, layoutparams4);
        deviceLabel = new TextView(this.context);
        deviceLabel.setId(6);
        android.widget.RelativeLayout.LayoutParams layoutparams5 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams5.addRule(2, 3);
        layoutparams5.addRule(9);
        layoutparams5.setMargins(10, 0, 0, 6);
        rootLayout.addView(deviceLabel, layoutparams5);
        micIndicator = new TextView(this.context);
        micIndicator.setId(4);
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rules 11 and 12 place the indicator in the bottom-right corner, and bottomLabel stacks
        // above it through id 4.
        layoutparams2.addRule(11);
        layoutparams2.addRule(12);
        layoutparams2.setMargins(0, 0, 10, 10);
        rootLayout.addView(micIndicator, layoutparams2);
        bottomLabel = new TextView(this.context);
        bottomLabel.setId(5);
        android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams3.addRule(2, 4);
        layoutparams3.addRule(11);
        layoutparams3.setMargins(0, 0, 10, 6);
        rootLayout.addView(bottomLabel, layoutparams3);
        loadingBar = new ProgressBar(this.context);
        loadingBar.setVisibility(4);
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // The spinner starts as a square a quarter of the screen width wide, for example 270 px on
        // a 1080 px screen; resize replaces this size.
        android.widget.RelativeLayout.LayoutParams relativelayout_layoutparams1 = new android.widget.RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
        relativelayout_layoutparams1.addRule(13);
        rootLayout.addView(loadingBar, relativelayout_layoutparams1);
        centerLabel = new TextView(this.context);
        centerLabel.setId(7);
        // An alpha of 88 out of 255 makes the white center text about one third opaque.
        centerLabel.setTextColor(android.graphics.Color.argb(88, 255, 255, 255));
        android.widget.RelativeLayout.LayoutParams relativelayout_layoutparams2 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        relativelayout_layoutparams2.addRule(13);
        rootLayout.addView(centerLabel, relativelayout_layoutparams2);
        fpsLabel = new TextView(this.context);
        fpsLabel.setId(8);
        fpsLabel.setTextColor(android.graphics.Color.GREEN);
        RelativeLayout.LayoutParams fpsLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        fpsLayoutParams.addRule(10);
        fpsLayoutParams.addRule(11);
        fpsLayoutParams.setMargins(10, 10, 0, 0);
        // 8 is View.GONE, so the FPS label takes up no space.
        fpsLabel.setVisibility(8);
    }

    /**
     * isShown is true only when the indicator and every ancestor are visible, so a hidden
     * container also gives "0".
     */
    public String isVideoShown()
    {
        if(videoIndicator.isShown())
        {
            return "1";
        } else
        {
            return "0";
        }
    }

    /**
     * Negative rates show as 0: -3 gives "0FPS" and 25 gives "25FPS".
     */
    public void setFps(int fps)
    {
        int j = fps;
        if(fps < 0)
        {
            j = 0;
        }
        fpsLabel.setText((new StringBuilder(String.valueOf(j))).append("FPS").toString());
    }

    /**
     * A width of 0 returns before anything changes. Otherwise the fonts follow the mode, the
     * layout is detached, resized to width by height and added back, and the spinner is added
     * again, centered, at a quarter of each side. For example, 400x300 gives a 100x75 spinner.
     */
    public void resize(int windowMode, int width, int height)
    {
        if(width == 0)
        {
            return;
        }
        switch (windowMode)
        {
            // An unlisted mode, such as 2, keeps the previous fontSize and center text size.
            default:
                break;
            case 4:
                fontSize = 12.5F;
                setCenterTextSize(4);
                break;

            case 6:
                fontSize = 10F;
                setCenterTextSize(5);
                break;

            case 8:
                fontSize = 9F;
                setCenterTextSize(6);
                break;

            case 16:
                fontSize = 7F;
                setCenterTextSize(7);
                break;

            case 3:
                fontSize = 14F;
                setCenterTextSize(3);
                break;

            case 9:
                fontSize = 9F;
                setCenterTextSize(6);
                break;

            case 1:
                fontSize = 16F;
                setCenterTextSize(1);
                break;
        }
        float f = fontSize;
        videoIndicator.setTextSize(f);
        nameView.setTextSize(f);
        idLabel.setTextSize(f);
        nameLabel.setTextSize(f);
        deviceLabel.setTextSize(f);
        micIndicator.setTextSize(f);
        bottomLabel.setTextSize(f);
        fpsLabel.setTextSize(f);
        container.removeView(rootLayout);
        rootLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(width, height));
        android.widget.RelativeLayout.LayoutParams relativelayout_layoutparams = new android.widget.RelativeLayout.LayoutParams(width / 4, height / 4);
        relativelayout_layoutparams.addRule(13);
        rootLayout.removeView(loadingBar);
        rootLayout.addView(loadingBar, relativelayout_layoutparams);
        container.addView(rootLayout);
    }

    /**
     * Only "1" shows the indicator, with the videoing drawable as its background; any other string
     * makes it INVISIBLE.
     */
    public void setVideoState(String s)
    {
        if(s.equals("1"))
        {
            videoIndicator.setBackgroundResource(R.drawable.videoing);
            videoIndicator.setVisibility(0);
        } else
        {
            videoIndicator.setVisibility(4);
        }
    }

    public void setNameAndId(String name, String id)
    {
        nameLabel.setText(name);
        idLabel.setText(id);
    }

    public void hideLoading()
    {
        loadingBar.setVisibility(4);
    }

    /**
     * The size is 200 divided by i in integer math, so 1 gives 200, 3 gives 66 and 4 gives 50. i
     * must not be 0.
     */
    public void setCenterTextSize(int i)
    {
        centerLabel.setTextSize(200 / i);
    }

    public void setNameText(String s)
    {
        nameView.setText(s);
    }

    /**
     * Hides the spinner and empties every label except the center text, which clearCenterText
     * handles.
     */
    public void clearAll()
    {
        hideLoading();
        videoIndicator.setText("");
        nameView.setText("");
        idLabel.setText("");
        nameLabel.setText("");
        deviceLabel.setText("");
        micIndicator.setText("");
        bottomLabel.setText("");
        fpsLabel.setText("");
    }

    public void setDeviceText(String s)
    {
        deviceLabel.setText(s);
    }

    public void clearCenterText()
    {
        centerLabel.setText("");
    }

    /**
     * "1" and "2" set the talking and selected-microphone drawables, and "0" sets a transparent
     * color. Any other string leaves the background as it was.
     */
    public void setMicState(String s)
    {
        if(s.equals("1"))
        {
            micIndicator.setBackgroundResource(R.drawable.talking);
        } else
        if(s.equals("0"))
        {
            micIndicator.setBackgroundResource(R.color.transparent);
        } else
        if(s.equals("2"))
        {
            micIndicator.setBackgroundResource(R.drawable.toolbar_microphone_sel);
        }
    }

    public void setCenterText(String s)
    {
        // String.valueOf turns null into the text "null".
        centerLabel.setText((new StringBuilder(String.valueOf(s))).toString());
    }
}
