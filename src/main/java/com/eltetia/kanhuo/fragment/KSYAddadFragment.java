/*
 * Fragment with a grid of image buttons for choosing an ad type. A tap on one of eleven buttons
 * sends a GET with the stored user id and the button's number, and a JSON reply with status 200
 * triggers an "android.provider.userad.deletead" broadcast so other components can react. onCreate
 * takes the context from the host activity, onCreateView binds the buttons with this fragment as
 * their shared listener, onClick maps the view id to a type string, and AddnewUserAd runs the
 * request asynchronously. The host-facing listener interface is only called through
 * onButtonPressed.
 */
package com.eltetia.kanhuo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltetia.kanhuo.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link KSYAddadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class KSYAddadFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys for the newInstance arguments; the Bundle survives fragment recreation, unlike
     * plain fields.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    ImageButton imageButton_id1;
    ImageButton imageButton_id2;
    ImageButton imageButton_id3;
    ImageButton imageButton_id4;
    ImageButton imageButton_id5;
    ImageButton imageButton_id6;
    ImageButton imageButton_id7;
    ImageButton imageButton_id8;
    ImageButton imageButton_id9;
    ImageButton imageButton_id10;
    ImageButton imageButton_id11;
    ImageButton imageButton_id12;
    private Context context;

    public KSYAddadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment KSYAddadFragment.
     */
    public static KSYAddadFragment newInstance(String param1, String param2, Context context1) {
        KSYAddadFragment fragment = new KSYAddadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The context is kept only in this field, not in the Bundle. onCreate sets it again from
        // the host, so an instance the system recreates has it too; AddnewUserAd needs it to read
        // preferences and broadcast.
        fragment.context=context1;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() returns the host here,
        // replacing whatever newInstance stored.
        context = getActivity();

        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_ksyaddad, container, false);
        // If an id is missing from fragment_ksyaddad, findViewById returns null and the matching
        // setOnClickListener call below throws NullPointerException.
        imageButton_id1=(ImageButton)view.findViewById(R.id.id1_imagebutton);
        imageButton_id2=(ImageButton)view.findViewById(R.id.id2_imagebutton);
        imageButton_id3=(ImageButton)view.findViewById(R.id.id3_imagebutton);
        imageButton_id4=(ImageButton)view.findViewById(R.id.id4_imagebutton);
        imageButton_id5=(ImageButton)view.findViewById(R.id.id5_imagebutton);
        imageButton_id6=(ImageButton)view.findViewById(R.id.id6_imagebutton);
        imageButton_id7=(ImageButton)view.findViewById(R.id.id7_imagebutton);
        imageButton_id8=(ImageButton)view.findViewById(R.id.id8_imagebutton);
        imageButton_id9=(ImageButton)view.findViewById(R.id.id9_imagebutton);
        imageButton_id10=(ImageButton)view.findViewById(R.id.id10_imagebutton);
        imageButton_id11=(ImageButton)view.findViewById(R.id.id11_imagebutton);
        // One listener serves all buttons; onClick tells them apart by view id.
        imageButton_id1.setOnClickListener(this);
        imageButton_id2.setOnClickListener(this);
        imageButton_id3.setOnClickListener(this);
        imageButton_id4.setOnClickListener(this);
        imageButton_id5.setOnClickListener(this);
        imageButton_id6.setOnClickListener(this);
        imageButton_id7.setOnClickListener(this);
        imageButton_id8.setOnClickListener(this);
        imageButton_id9.setOnClickListener(this);
        imageButton_id10.setOnClickListener(this);
        imageButton_id11.setOnClickListener(this);
        return view;
    }

    /**
     * Forwards to the host only when a listener is set; otherwise the uri is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a detached fragment never calls back into its old host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Button n sends type "n": id7_imagebutton, for example, sends "7". Any other view id
        // falls to default and sends nothing.
        switch (v.getId()){
            case R.id.id1_imagebutton:
                AddnewUserAd("1");
                break;
            case R.id.id2_imagebutton:
                AddnewUserAd("2");
                break;
            case R.id.id3_imagebutton:
                AddnewUserAd("3");
                break;
            case R.id.id4_imagebutton:
                AddnewUserAd("4");
                break;
            case R.id.id5_imagebutton:
                AddnewUserAd("5");
                break;
            case R.id.id6_imagebutton:
                AddnewUserAd("6");
                break;
            case R.id.id7_imagebutton:
                AddnewUserAd("7");
                break;
            case R.id.id8_imagebutton:
                AddnewUserAd("8");
                break;
            case R.id.id9_imagebutton:
                AddnewUserAd("9");
                break;
            case R.id.id10_imagebutton:
                AddnewUserAd("10");
                break;
            case R.id.id11_imagebutton:
                AddnewUserAd("11");
                break;
            default:
                break;
        }

    }
    /**
     * Returns at once, and the reply arrives later in the handler. uid falls back to an empty
     * string when no userId is stored, and type is the button number from onClick.
     */
    public void AddnewUserAd(String type){
        // Each tap gets a new client, so two quick taps give two independent requests.
        AsyncHttpClient client =new AsyncHttpClient();
        final String url="https://api.m.example/api/ad/add/";
        RequestParams params =new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        params.put("uid", sp.getString("userId", ""));
        params.put("type", type);
        client.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                // The body is decoded with the platform default charset. A body that is not JSON,
                // or lacks an integer status, lands in the catch and nothing is broadcast.
                String jsonDatas = new String(responseBody);
                Log.e("dsdsdsd",jsonDatas);
                try {
                    JSONObject jsonObject = new JSONObject(jsonDatas);
                    int status=jsonObject.getInt("status");
                    // Only the status inside the body decides. The HTTP statusCode is just
                    // printed, and any value other than 200 sends no broadcast.
                    if (status==200){
                        // Receivers registered for this action get type "deleteAd" with an empty
                        // adid, so no single ad is named.
                        Intent intent=new Intent();
                        intent.setAction("android.provider.userad.deletead");
                        intent.putExtra("adid","");
                        intent.putExtra("type","deleteAd");
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are only logged: no broadcast is sent and nothing is shown to the user.
                error.printStackTrace();


            }
        });
    }

    /**
     * Lets this fragment pass interaction events to its host.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host receives a Uri from onButtonPressed, and what it does with it is up to the
         * host.
         */
        void onFragmentInteraction(Uri uri);
    }
}
