/*
 * Shows a dialog with the description and newly ordered count of one ordered article, picked from
 * the order buffer by the "INDEX" argument, which defaults to 0. The description comes from the
 * article repository by the article's number. Any exception, including one from missing arguments
 * or an unknown index, is caught and logged, and the view is still returned. Cancelling runs an
 * empty override, so nothing is reported back.
 */
package nl.alriza.mpluskassa.DialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.alriza.mpluskassa.CustomWidgets.CustomDialogFragment;
import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.EngineClasses.SettingsDatabase;
import nl.alriza.mpluskassa.R;

/**
 * Fragment to support a pop up during the overview of the ordered items.
 */
public class OverviewPopUpFragment extends CustomDialogFragment {
    int iArticleOrderedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_overview_pop_up, container);

        try {

            this.getDialog().setCanceledOnTouchOutside(true);

            // Without arguments extras is null and the resulting exception is caught below and
            // logged.
            Bundle extras = getArguments();

            int iIndex= extras.getInt("INDEX", 0);
            final ArticleOrdered articleOrdered = SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedByIndex(iIndex);

            TextView lblProductName = (TextView) view.findViewById(R.id.ActOverViewAdjust_lblProductName);
            lblProductName.setText("" + SettingsDatabase.INSTANCE.articleRepository.get(articleOrdered.getArticleNumber()).description);

            EditText txtQuantity = (EditText) view.findViewById(R.id.ActOverViewAdjust_txtQuantity);
            txtQuantity.setText("" + articleOrdered.getNewlyOrderedCount());

            Button cmdDecrease = (Button)view.findViewById(R.id.ActOverViewAdjust_cmdDecrease);

            Button cmdIncrease = (Button)view.findViewById(R.id.ActOverViewAdjust_cmdIncrease);
        } catch (Exception ex) {
            SettingsDatabase.INSTANCE.logStacktrace(ex);
        }

        return view;
    }

    /**
     * Empty body without a super call, so cancelling triggers no callback from this dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {

    }
}
