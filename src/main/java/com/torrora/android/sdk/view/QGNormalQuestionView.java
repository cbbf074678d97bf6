/*
 * Shows one question above its answer in a vertical layout and can hide the answer. The answer is
 * visible when the view is first created.
 */
package com.torrora.android.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Description:创建一个常用问题布局
 */

public class QGNormalQuestionView  extends LinearLayout{
    TextView questionView;
    TextView answerView;
    public void setAnswer (String answer)
    {
        answerView.setText(answer);
    }

    public void setExpanded (boolean expanded)
    {
        // GONE frees the answer's space, so the collapsed view shrinks to the question's height.
        answerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setQuestion(String question) {
        questionView.setText(question);
    }

    public QGNormalQuestionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        questionView = new TextView(context);
        answerView = new TextView(context);
        // Children are added in this order, so the question is shown above the answer.
        addView(questionView);
        addView(answerView);
    }
}
