/*
 * Shows the actions available on a restaurant comment: reporting it, and blocking its author when
 * the signed-in user is someone else. onCreate rebuilds the comment from the JSON string stored
 * under "json_model" in the arguments and keeps the hosting DegustaBaseActivity. onViewCreated
 * reads both to decide which buttons to show and to wire them. Blocking and reporting each fill a
 * parameter object and start a background task that receives this fragment. The block task also
 * receives whatever OnCommentBlocked listener was set, and that field is read only when the button
 * is tapped.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.AsyncTask.BlockUserTask;
import com.melbenia.degusta.android.AsyncTask.ReportCommentTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ParamsBlockUser;
import com.melbenia.degusta.android.degustaSDK.ParamsReportComment;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.google.gson.Gson;

public class OptionCommentDialog extends DialogFragment {

    /**
     * Comment being acted on. It stays null when the fragment has no arguments, yet onViewCreated
     * dereferences it unconditionally.
     */
    CommentRestaurant model;
    /**
     * Index read from "position", or 0 when absent.
     */
    int position;
    DegustaBaseActivity activity;
    View main_view;
    OnCommentUnlocked onCommentUnlocked;
    /**
     * Passed to BlockUserTask at tap time. It is null unless setOnCommentBlocked ran before the
     * tap.
     */
    OnCommentBlocked onCommentBlocked;


    public void setOnCommentUnlocked(OnCommentUnlocked onCommentUnlocked) {
        this.onCommentUnlocked = onCommentUnlocked;
    }

    public void setOnCommentBlocked(OnCommentBlocked onCommentBlocked) {
        this.onCommentBlocked = onCommentBlocked;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            String json = getArguments().getString("json_model");
            model = new Gson().fromJson(json, CommentRestaurant.class);
            position = getArguments().getInt("position",0);
        }
        // The host must be a DegustaBaseActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.dialog_fragment_comment_options, container);
        // Drops the dialog's title bar. requestFeature has to run before the window gets its
        // content, which is why it is here and not in onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return main_view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button btn_report = (Button) view.findViewById(R.id.btn_report);
        Button btn_block = (Button) view.findViewById(R.id.btn_block);


        activity.init_session();
        // Block is offered only to a logged-in user whose multi id differs from that of the
        // comment's first basic user entry. For example, own id 15 and author id 15 hide the
        // button, so nobody can block themselves.
        if(activity.getSessionDg().isLoggedIn()&&(activity.getSessionDg().getUserInstance().getUser_data().getId_user_multi()!=model.getBasic_user_data()[0].getId_multi())){
            btn_block.setVisibility(View.VISIBLE);
            btn_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Work starts only when UtilsDegusta.isFirstClick() returns true, the same
                    // check every button in these dialogs uses before starting a request.
                    if (UtilsDegusta.isFirstClick()){
                        ParamsBlockUser params = new ParamsBlockUser();
                        params.setState("block");
                        params.setId_user_multi(model.getBasic_user_data()[0].getId_multi());
                        // The author id comes from the first basic user entry, as in the
                        // visibility check above.
                        new BlockUserTask(activity, params, OptionCommentDialog.this, onCommentBlocked,null).execute("");
                    }
                }
            });
        }else{
            btn_block.setVisibility(View.GONE);
        }

        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report opens a second dialog whose EditText collects the reason. The anonymous
                // listener below captures that EditText.
                AlertDialog.Builder alertDialogB = new AlertDialog.Builder(activity);
                EditText input = new EditText(activity);
                input.setHint("Motivo de reporte");
                alertDialogB.setMessage("");
                alertDialogB.setTitle("Reportar Comentario");
                alertDialogB.setView(input);
                alertDialogB.setPositiveButton("Enviar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        // The reason is read when "Enviar" is tapped and is sent even if empty.
                        String complain = input.getText().toString();
                        if (UtilsDegusta.isFirstClick()) {
                            ParamsReportComment params = new ParamsReportComment();
                            params.setApp_version(UtilsDegusta.getVersionName(activity));
                            params.setDevice_name("ANDROID");
                            params.setDevice_string(UtilsDegusta.getDeviceString());
                            params.setDevice_type("mobile");
                            params.setComplain(complain);
                            params.setReport_type("comment");
                            params.setId_comment(model.getId());
                            // Like the block path, this uses index 0 of the basic user data and of
                            // the restaurant array, so both arrays must have at least one element.
                            params.setId_user_multi(model.getBasic_user_data()[0].getId_multi());
                            params.setComment(model.getReview());
                            params.setName_rest(model.getRestaurant()[0].getName());
                            new ReportCommentTask(activity, params, OptionCommentDialog.this).execute("");
                        }
                    }
                });
                // The empty listener still gives a Cancel button. AlertDialog closes itself after
                // any button press.
                alertDialogB.setNegativeButton("Cancelar",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,int which){

                    }
                });
                alertDialogB.show();
            }
        });
    }

    /**
     * Listener that OptionCommentDialog and OptionFeedPictureDialog hand to BlockUserTask.
     */
    public interface OnCommentBlocked{
        public void onCommentBlocked();
    }

    public interface OnCommentUnlocked{
        public void onCommentUnlocked();
    }
}
