// Stand-in for the review-prompt library's prompt view with custom layouts. It asks the opinion
// question; "yes" leads to the positive feedback question, "no" to the critical feedback one; "yes"
// there shows the thanks layout for the set time, and then (or on "no") the prompt hides.
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CustomLayoutPromptView extends FrameLayout {
    private BasePromptViewConfig baseConfig;
    private CustomLayoutPromptViewConfig layoutConfig;

    public CustomLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the question texts. */
    public void applyBaseConfig(BasePromptViewConfig config) {
        baseConfig = config;
    }

    /** Sets the layouts and shows the first question. */
    public void applyConfig(CustomLayoutPromptViewConfig config) {
        layoutConfig = config;
        showQuestion(baseConfig.userOpinionTitle, baseConfig.userOpinionPositiveLabel, baseConfig.userOpinionNegativeLabel,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQuestion(baseConfig.positiveFeedbackTitle, baseConfig.positiveFeedbackPositiveLabel,
                                baseConfig.positiveFeedbackNegativeLabel, thanks(), hide());
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQuestion(baseConfig.criticalFeedbackTitle, baseConfig.criticalFeedbackPositiveLabel,
                                baseConfig.criticalFeedbackNegativeLabel, thanks(), hide());
                    }
                });
    }

    private void showQuestion(String title, String positiveLabel, String negativeLabel,
                              OnClickListener onPositive, OnClickListener onNegative) {
        show(layoutConfig.questionLayout, title);
        TextView positive = view("amplify_positive_button");
        positive.setText(positiveLabel);
        positive.setOnClickListener(onPositive);
        TextView negative = view("amplify_negative_button");
        negative.setText(negativeLabel);
        negative.setOnClickListener(onNegative);
    }

    /**
     * A "yes" to the feedback question only shows thanks here, unlike Amplify, which first hands
     * the user to the store listing or the feedback collector.
     */
    private OnClickListener thanks() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thanks title is fixed in this stub, while Amplify takes it from the base
                // configuration.
                show(layoutConfig.thanksLayout, "Thanks for your feedback!");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                }, baseConfig.thanksDisplayTimeMs);
            }
        };
    }

    private OnClickListener hide() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        };
    }

    /** Shows the layout with the title; the optional subtitle is left out. */
    private void show(int layout, String title) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        TextView titleView = view("amplify_title_text_view");
        titleView.setText(title);
        View subtitle = view("amplify_subtitle_text_view");
        if (subtitle != null) {
            subtitle.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String idName) {
        return (T) findViewById(getResources().getIdentifier(idName, "id", getContext().getPackageName()));
    }
}
