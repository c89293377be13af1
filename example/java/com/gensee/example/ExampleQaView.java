/*
 * A Q&A view on top of GSQaView that gets its layout, view ids and strings from the example's
 * resources. It also supplies the row adapter. QaAdapter is an inner class, so it reads the
 * enclosing view's context for inflating rows and formatting lines. It shows each question and,
 * only when there is an answer, the answer below it.
 */
package com.gensee.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.gtv.R;
import com.gensee.view.GSQaView;

/**
 * The example's Q&A view: GSQaView over the example's own layout, strings and rows.
 */
public class ExampleQaView extends GSQaView {

    public ExampleQaView(Context context) {
        // Passes no attribute set, so the view is created in code, as ExampleActivity does.
        super(context, null, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.example_qa_view;
    }

    @Override
    protected int getQaLvId() {
        return R.id.example_qa_lv;
    }

    @Override
    protected int getSelfQaLvId() {
        return R.id.example_qa_self_lv;
    }

    @Override
    protected int getSelfQaRlId() {
        return R.id.example_qa_self_rl;
    }

    @Override
    protected int getQuerySelfTvId() {
        return R.id.example_qa_only_mine;
    }

    @Override
    protected int getNewMsgTvId() {
        return R.id.example_qa_new;
    }

    @Override
    protected int getMuteTvId() {
        return R.id.example_qa_mute;
    }

    @Override
    protected int getQaEditId() {
        return R.id.example_qa_edit;
    }

    @Override
    protected int getSendBtnId() {
        return R.id.example_qa_send;
    }

    @Override
    protected AbstractAdapter<RtQaMsg> getQaAdapter(Context context) {
        // A new adapter on each call; it is bound to this view because it uses the view's context.
        return new QaAdapter();
    }

    @Override
    protected int getNewMsgStrId() {
        return R.string.example_qa_new;
    }

    @Override
    protected int getQaMsgNotNullId() {
        return R.string.example_qa_empty;
    }

    @Override
    protected int getSelfInfoNullId() {
        return R.string.example_qa_no_self;
    }

    /** one row per item: the question, and under it the answer when the item carries one */
    private class QaAdapter extends AbstractAdapter<RtQaMsg> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates example_qa_item only when there is no row to recycle; both text views
                // are set again below, so no recycled content is left over.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.example_qa_item, parent, false);
            }
            RtQaMsg msg = getItem(position);
            TextView question = (TextView) convertView.findViewById(R.id.example_qa_item_question);
            TextView answer = (TextView) convertView.findViewById(R.id.example_qa_item_answer);
            // Both lines use the same example_qa_line format with an owner name and a text.
            question.setText(getContext().getString(R.string.example_qa_line, msg.getQuestOwnerName(), msg.getQuestion()));
            // An item counts as answered only when its answer differs from ""; an empty answer
            // hides the answer line.
            boolean answered = !"".equals(msg.getAnswer());
            answer.setVisibility(answered ? View.VISIBLE : View.GONE);
            // The text is cleared for unanswered items so that a recycled row cannot keep an
            // earlier item's answer, even while hidden.
            answer.setText(answered ? getContext().getString(R.string.example_qa_line, msg.getAnswerOwner(), msg.getAnswer()) : "");
            return convertView;
        }
    }
}
