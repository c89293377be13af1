package com.gensee.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.gtv.R;

/** The start command's part for the example's vote view: answers the shown vote and prints it. */
final class StartVote {
    private StartVote() {
    }

    /** picks the first answer of each choice question, writes a text answer, and submits */
    static void answerAndSubmit(ExampleActivity activity) {
        ViewGroup questions = (ViewGroup) activity.findViewById(R.id.example_vote_questions);
        // Relies on the layout: text questions are EditText children, and choice questions are
        // groups whose first child is their first answer.
        for (int i = 0; i < questions.getChildCount(); i++) {
            View child = questions.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setText("More examples, please");
            } else if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                ((ViewGroup) child).getChildAt(0).performClick();
            }
        }
        // Submitted only after every question above has its answer set.
        activity.findViewById(R.id.example_vote_submit).performClick();
    }

    /** the vote view's texts, one a line; checked answers marked [x] */
    static void describe(View view, StringBuilder out) {
        // Depth-first, so lines come in layout order; views with empty text print nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ");
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
            }
            out.append(((TextView) view).getText()).append('\n');
        }
    }
}
