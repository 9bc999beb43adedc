package com.mibelor.maid.main;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * Help screen: the questions of the "faq_questions" string array, each opening its answer (the
 * same index of "faq_answers") on a tap.
 */
public class FaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_faq"));
        View back = findViewById(ResourceUtil.getId(this, "faq_back"));
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        LinearLayout list = (LinearLayout) findViewById(ResourceUtil.getId(this, "faq_list"));
        Resources res = getResources();
        int questionsId = res.getIdentifier("faq_questions", "array", getPackageName());
        int answersId = res.getIdentifier("faq_answers", "array", getPackageName());
        if (list == null || questionsId == 0 || answersId == 0) {
            return;
        }
        String[] questions = res.getStringArray(questionsId);
        String[] answers = res.getStringArray(answersId);
        int padding = ResourceUtil.dpToPx(this, 12f);
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            TextView question = new TextView(this);
            question.setText(questions[i]);
            question.setPadding(padding, padding, padding, padding);
            final TextView answer = new TextView(this);
            answer.setText(answers[i]);
            answer.setPadding(padding * 2, 0, padding, padding);
            answer.setVisibility(View.GONE);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            list.addView(question);
            list.addView(answer);
        }
    }
}
