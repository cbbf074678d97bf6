/*
 * Checks that QGNormalQuestionView shows the question in its first child and the answer in its
 * second, and that setExpanded hides or shows the answer.
 */
package com.torrora.android.sdk.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QGNormalQuestionViewTest {
    @Test
    public void showsQuestionAndAnswerAndExpandsTheAnswer() {
        QGNormalQuestionView view = new QGNormalQuestionView(RuntimeEnvironment.getApplication());
        view.setQuestion("How do I pay?");
        view.setAnswer("In the store.");

        TextView question = (TextView) view.getChildAt(0);
        TextView answer = (TextView) view.getChildAt(1);
        assertEquals("How do I pay?", question.getText().toString());
        assertEquals("In the store.", answer.getText().toString());
        // Collapsed, the answer is GONE rather than INVISIBLE, so it takes up no space.
        view.setExpanded(false);
        assertEquals(View.GONE, answer.getVisibility());
        view.setExpanded(true);
        assertEquals(View.VISIBLE, answer.getVisibility());
    }
}
