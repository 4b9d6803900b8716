/*
 * Collects cash-out input in two stages. newInstance stores the dialing codes. onCreateView fills
 * the dialing-code spinner, wires submit to the shared click handler and shows any operators
 * already held. refreshView then takes the operators for the entered number. showOperatorList
 * fills the operator spinner and starts with the first operator's nominals, and each later
 * operator selection swaps the nominal spinner through showNominalList, so mNominalList always
 * belongs to the operator whose nominals are shown.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;

/**
 * Cash-out form: dialing code and phone number, then, once refreshView brings the number's
 * operators, an operator and one of its nominals. getOperator stays null until operators are
 * shown.
 */
public class CashOutDialogFragment extends BaseDialogFragment {
    public static final String KTag = "CashOutDialogFragment";

    private static final String mDialingCodesKey = "id.co.raltatec.android.sdk.ui.dialogfragment.dialing_codes";

    private static final int mSpnDialingCodeId = ViewUtil.getId("spnDialingCode");
    private static final int mEdtPhoneNumberId = ViewUtil.getId("edtPhoneNumber");
    private static final int mLlOperatorId = ViewUtil.getId("llOperator");
    private static final int mSpnOperatorId = ViewUtil.getId("spnOperator");
    private static final int mSpnNominalId = ViewUtil.getId("spnNominal");
    private static final int mBtnSubmitId = ViewUtil.getId("btnSubmit");

    /**
     * Set by refreshView, possibly before the view exists; onCreateView then displays it.
     */
    private List<SOperator> mOperatorList;
    /**
     * Null until an operator list with at least one entry has been displayed.
     */
    private List<SNominal> mNominalList;

    private Spinner mSpnDialingCode;
    private EditText mEdtPhoneNumber;
    private LinearLayout mLlOperator;
    private Spinner mSpnOperator;
    private Spinner mSpnNominal;
    private Button mBtnSubmit;

    public static CashOutDialogFragment newInstance(Context context, ArrayList<String> aDialingCodes) {
        CashOutDialogFragment dialog = new CashOutDialogFragment();

        int cashOutLayoutId = ViewUtil.getLayoutId(context, "popup_cash_out");

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", cashOutLayoutId);
        args.putStringArrayList(mDialingCodesKey, aDialingCodes);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        mSpnDialingCode = (Spinner) mView.findViewById(mSpnDialingCodeId);
        mEdtPhoneNumber = (EditText) mView.findViewById(mEdtPhoneNumberId);
        mLlOperator = (LinearLayout) mView.findViewById(mLlOperatorId);
        mSpnOperator = (Spinner) mView.findViewById(mSpnOperatorId);
        mSpnNominal = (Spinner) mView.findViewById(mSpnNominalId);
        mBtnSubmit = (Button) mView.findViewById(mBtnSubmitId);

        mSpnDialingCode.setAdapter(createAdapter(getArguments().getStringArrayList(mDialingCodesKey)));
        mSpnOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mOperatorList because the operator adapter is built from it in
                // the same order.
                showNominalList(mOperatorList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mBtnSubmit.setOnClickListener(mClickHandler);
        // Shows operators that refreshView delivered before the view existed; with none, the
        // operator section is hidden.
        showOperatorList();

        return mView;
    }

    @Override
    public void onDestroy() {
        // Drops the view references, so the getters that read the spinners or the text field must
        // not be called after this.
        mSpnDialingCode = null;
        mEdtPhoneNumber = null;
        mLlOperator = null;
        mSpnOperator = null;
        mSpnNominal = null;
        mBtnSubmit = null;
        super.onDestroy();
    }

    /**
     * Shows the given operators; null hides the operator part again.
     */
    public void refreshView(List<SOperator> aOperatorList) {
        mOperatorList = aOperatorList;
        // With no view there are no spinners to fill; the list is kept for onCreateView.
        if (mView != null) {
            showOperatorList();
        }
    }

    private void showOperatorList() {
        if (mOperatorList != null && !mOperatorList.isEmpty()) {
            ArrayList<String> names = new ArrayList<>();
            for (SOperator operator : mOperatorList) {
                names.add(operator.getOperatorName());
            }
            mSpnOperator.setAdapter(createAdapter(names));
            // Loads the first operator's nominals at once so the nominal spinner matches the
            // operator spinner's initial selection.
            showNominalList(mOperatorList.get(0));
            mLlOperator.setVisibility(View.VISIBLE);
        } else {
            mLlOperator.setVisibility(View.GONE);
        }
    }

    private void showNominalList(SOperator aOperator) {
        // Kept so getNominal can map the nominal spinner position back to an SNominal.
        mNominalList = aOperator.getNominals();
        ArrayList<String> nominals = new ArrayList<>();
        for (SNominal nominal : mNominalList) {
            nominals.add(nominal.getNominal());
        }
        mSpnNominal.setAdapter(createAdapter(nominals));
    }

    private ArrayAdapter<String> createAdapter(List<String> aItems) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, aItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public View getSubmitButton() {
        return mBtnSubmit;
    }

    public String getDialingCode() {
        // The adapter holds the dialing-code strings, so the cast matches; with no codes nothing
        // is selected and this returns null.
        return (String) mSpnDialingCode.getSelectedItem();
    }

    public String getPhoneNumber() {
        return mEdtPhoneNumber.getText().toString();
    }

    public SOperator getOperator() {
        if (mOperatorList == null || mOperatorList.isEmpty()) {
            return null;
        }
        // The spinner position indexes the list in the same order the names were added; the empty
        // checks match the hidden operator section.
        return mOperatorList.get(mSpnOperator.getSelectedItemPosition());
    }

    public SNominal getNominal() {
        // Needs nominals to have been shown first, because until then mNominalList is null.
        return mNominalList.get(mSpnNominal.getSelectedItemPosition());
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }
}
