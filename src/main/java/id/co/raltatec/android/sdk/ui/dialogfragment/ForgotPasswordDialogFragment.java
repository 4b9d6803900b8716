/*
 * Runs a two-step password reset dialog. The email field is filled from the arguments. The
 * secret-question section (a spinner of questions plus an answer field) is shown only while a
 * non-empty question list is held. newInstance puts the layout id and email into the arguments but
 * keeps the question list only in a field. onCreateView binds the views and draws the current
 * list, and refreshView replaces the list and redraws it once the views exist. Callers read the
 * entered values through the getters, and the back button reports dismissal through mListener.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

/**
 * Password reset dialog: first the email alone, then, after refreshView brings the account's
 * secret questions, a question to pick and its answer. The question list is not stored in the
 * arguments.
 */
public class ForgotPasswordDialogFragment extends BaseDialogFragment {
    public static final String KTag = "ForgotPasswordDialogFragment";

    /**
     * Argument key for the prefilled email, read back in onCreateView.
     */
    private static final String mEmailKey = "id.co.raltatec.android.sdk.ui.dialogfragment.email";

    /**
     * Each view id is looked up by name through ViewUtil once, when the class is initialised, and
     * is shared by every instance.
     */
    private static final int mImgPlatformId = ViewUtil.getId("imgPlatform");
    private static final int mEdtEmailId = ViewUtil.getId("edtForgotPasswordEmail");
    private static final int mLlSecretQuestionId = ViewUtil.getId("llSecretQuestion");
    private static final int mSpnSecretQuestionId = ViewUtil.getId("spnSecretQuestion");
    private static final int mEdtAnswerId = ViewUtil.getId("edtSecretQuestionAnswer");
    private static final int mBtnSubmitId = ViewUtil.getId("btnForgotPasswordSubmit");
    private static final int mBtnBackId = ViewUtil.getId("btnForgotPasswordBack");

    /**
     * Lives only in this field, so a fragment the system recreates from its arguments starts
     * without questions until refreshView supplies them again.
     */
    private ArrayList<SSecretQuestion> mQuestionList;

    private EditText mEdtEmail;
    private LinearLayout mLlSecretQuestion;
    private Spinner mSpnSecretQuestion;
    private EditText mEdtAnswer;
    private Button mBtnSubmit;

    public static ForgotPasswordDialogFragment newInstance(Context context, String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
        ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();

        int forgotPasswordLayoutId = ViewUtil.getLayoutId(context, "popup_forgot_password");

        Bundle args = new Bundle();
        // The layout id and the email go into the arguments, so they outlive recreation, unlike
        // the question list set below.
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", forgotPasswordLayoutId);
        args.putString(mEmailKey, aEmail);
        dialog.setArguments(args);
        dialog.mQuestionList = aQuestionList;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        // mView is read right after this call, so the super call must come first.
        super.onCreateView(inflater, container, savedInstanceState);

        setGameLogo((ImageView) mView.findViewById(mImgPlatformId));
        mEdtEmail = (EditText) mView.findViewById(mEdtEmailId);
        mLlSecretQuestion = (LinearLayout) mView.findViewById(mLlSecretQuestionId);
        mSpnSecretQuestion = (Spinner) mView.findViewById(mSpnSecretQuestionId);
        mEdtAnswer = (EditText) mView.findViewById(mEdtAnswerId);
        mBtnSubmit = (Button) mView.findViewById(mBtnSubmitId);

        // Depends on newInstance having set the arguments; a fragment built any other way has none
        // to read.
        mEdtEmail.setText(getArguments().getString(mEmailKey));
        // Needs the spinner and section fields bound above, because showQuestionList touches both.
        showQuestionList();

        mBtnSubmit.setOnClickListener(mClickHandler);
        ((Button) mView.findViewById(mBtnBackId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDismiss();
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        // Once the views are cleared, refreshView sees mEdtEmail as null and only stores the list,
        // without touching the views.
        mEdtEmail = null;
        mLlSecretQuestion = null;
        mSpnSecretQuestion = null;
        mEdtAnswer = null;
        mBtnSubmit = null;
        super.onDestroy();
    }

    /**
     * Called on the shown dialog when the account's secret questions arrive.
     */
    public void refreshView(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
        // The list is stored even before the views exist, so a later onCreateView shows it.
        mQuestionList = aQuestionList;
        if (mEdtEmail != null) {
            mEdtEmail.setText(aEmail);
            showQuestionList();
        }
    }

    private void showQuestionList() {
        if (hasQuestions()) {
            ArrayList<String> questions = new ArrayList<>();
            for (SSecretQuestion question : mQuestionList) {
                questions.add(question.getQuestion());
            }
            // Adapter rows follow mQuestionList's order, so a spinner position indexes straight
            // into the list in getSecretQuestionId.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, questions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnSecretQuestion.setAdapter(adapter);
            mLlSecretQuestion.setVisibility(View.VISIBLE);
        } else {
            mLlSecretQuestion.setVisibility(View.GONE);
        }
    }

    private boolean hasQuestions() {
        // A null list and an empty list both mean no questions, which hides the section and makes
        // the id and answer getters return null.
        return mQuestionList != null && !mQuestionList.isEmpty();
    }

    public View getSubmitButton() {
        return mBtnSubmit;
    }

    public String getEmail() {
        // The email is trimmed, but the answer in getSecretQuestionAnswer is returned untrimmed.
        return mEdtEmail.getText().toString().trim();
    }

    /**
     * Null while no question is shown, so the reset request goes without one.
     */
    public String getSecretQuestionId() {
        // The selected spinner position picks the question. For example, with questions [A, B] and
        // the second row selected, position 1 returns B's id.
        return hasQuestions() ? mQuestionList.get(mSpnSecretQuestion.getSelectedItemPosition()).getId() : null;
    }

    public String getSecretQuestionAnswer() {
        return hasQuestions() ? mEdtAnswer.getText().toString() : null;
    }

    public void showDialog(FragmentManager aFrgMgr) {
        // Shown under KTag, so the fragment manager can find it again by that tag.
        show(aFrgMgr, KTag);
    }
}
