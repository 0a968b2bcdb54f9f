/*
 * Shows one line of the order buffer, chosen by the "INDEX" argument (default 0). The article
 * description is looked up by article number, and the newly ordered count goes into an editable
 * field. Touching outside the dialog closes it.
 */
package com.alriza.mpluskassa.DialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import com.alriza.mpluskassa.DataClasses.ArticleOrdered;
import com.alriza.mpluskassa.DataClasses.OrderBuffer;
import com.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import com.alriza.mpluskassa.R;

public class OverviewPopUpFragment extends CustomDialogFragment {

    int iArticleOrderedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.activity_overview_pop_up, container);
        // If any lookup below fails, the exception is logged and the inflated view is still
        // returned with whatever was already filled in.
        try
        {
            getDialog().setCanceledOnTouchOutside(true);

            // retrieve the ordered article
            int iOrderedItemIndex = getArguments().getInt("INDEX", 0);

            OrderBuffer MyOrderBuffer;
            ArticleOrdered MyOrderedArticle;

            MyOrderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
            // The index is used as passed, with no range check here.
            MyOrderedArticle = MyOrderBuffer.getArticleOrdered(iOrderedItemIndex);


            TextView textView = (TextView)view.findViewById(R.id.ActOverViewAdjust_lblProductName);
            // Description comes from the article catalogue by article number, not from the ordered
            // line itself.
            textView.setText("" + SettingsDatabase.INSTANCE.getArticle(MyOrderedArticle.getArticleNumber()).getDescription());

            EditText editText = (EditText)view.findViewById(R.id.ActOverViewAdjust_txtQuantity);
            // The count is written as text, e.g. 3 becomes "3".
            editText.setText("" + MyOrderedArticle.getNewlyOrderedCount());

            // -
            Button btnDecrease = (Button)view.findViewById(R.id.ActOverViewAdjust_cmdDecrease);
            btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // +
            Button btnIncrease = (Button)view.findViewById(R.id.ActOverViewAdjust_cmdIncrease);
            btnIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        catch (Exception e) { SettingsDatabase.INSTANCE.logStacktrace(e); }

        return view;

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
