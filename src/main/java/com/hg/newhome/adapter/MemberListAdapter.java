/*
 * Shows a home's members in a RecyclerView and lets the user change a member's permission or
 * remove the member from the home. Each row shows the nickname, email, a role label picked from
 * the user type, and an avatar. Tapping a row opens a single-choice dialog. Picking a role or
 * confirming deletion sends a request on a new thread, parses the JSON reply, and reports back
 * through the owning PermissionActivity's sendMessage or deleteMember. A successful permission
 * change updates the Member object held in the list in place.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.PermissionActivity;
import com.hg.newhome.model.Member;
import com.hg.newhome.util.Utils;
import com.hg.newhome.widget.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {

    /**
     * Owning screen. It inflates views and supplies strings, and the worker threads report results
     * to it through sendMessage and deleteMember.
     */
    private PermissionActivity context;
    /**
     * List backing the rows. It may be null, and getItemCount then reports zero rows.
     */
    private List<Member> data;

    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        View divider;
        CircleImageView image;
        TextView tvUser;
        TextView tvEmail;
        TextView tvType;

        public ViewHolder(View item) {
            super(item);
            this.item = item;
            tvUser = item.findViewById(R.id.tv_nickname);
            image = item.findViewById(R.id.iv_head);
            divider = item.findViewById(R.id.divider);
            tvEmail = item.findViewById(R.id.tv_email);
            tvType = item.findViewById(R.id.tv_type);
        }
    }

    public MemberListAdapter(PermissionActivity context, List<Member> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the backing list without notifying RecyclerView, so the caller has to trigger a
     * refresh for the change to show.
     */
    public void setData(List<Member> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is set once per holder and looks up the row's position at click time,
        // because a recycled holder is rebound to other positions.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos and mem are captured here and reused by the dialog callbacks and the
                // background threads that follow.
                final int pos = holder.getAdapterPosition();
                final Member mem = data.get(pos);
                int userType = mem.getUserType();
                final String user = mem.getEmail();
                // Preselects the member's current role. User type 2 maps to choice index 0, type 3
                // to index 1, and so on, so the permission array starts at type 2.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.member_permission)
                        .setSingleChoiceItems(R.array.permission, userType - 2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reverses the index offset: tapping the second choice (which = 1)
                                // sends userType=3.
                                final int permisson = which + 2;
                                // The request runs on a new thread so the network call stays off
                                // the UI thread. Its outcome reaches the screen only through the
                                // activity.
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Sends the current user, the tapped member's email as
                                            // aimsuser and the new type as form parameters, plus
                                            // the language string from resources.
                                            String result = Utils.getContent("https://app.example/smarthome/api/home/modifyPermission",
                                                    "username=" + APP.userName + "&aimsuser=" + user + "&userType=" + permisson
                                                            + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign + "&language=" + context.getString(R.string.language));
                                            // A reply starting with "error " marks a failure.
                                            // substring(6) drops that six-character prefix, so
                                            // "error 500" yields "500", which is appended to the
                                            // server-error text followed by a closing parenthesis.
                                            if (result.startsWith("error ")) {
                                                context.sendMessage(context.getString(R.string.server_error) + result.substring(6) + ")");
                                            }
                                            else {
                                                // Any other reply is parsed as JSON. retCode 0 means
                                                // success, and any other value is reported using the
                                                // server's retMsg text.
                                                JSONObject object = new JSONObject(result);
                                                int status = object.getInt("retCode");
                                                if (status == 0) {
                                                    // Updates the captured Member object in place, so
                                                    // the list entry now holds the new type.
                                                    mem.setUserType(permisson);
                                                    // Notifies the activity with the numeric code 3
                                                    // rather than with a text message.
                                                    context.sendMessage(3);
                                                }
                                                else {
                                                    context.sendMessage(object.getString("retMsg"));
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            // Network and JSON failures are only printed, and no
                                            // message is sent to the activity in that case.
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                new Thread(task).start();
                            }
                        })
                        .setNeutralButton(R.string.delete_member, new DialogInterface.OnClickListener() {
                            // The neutral button asks for a second confirmation before the member
                            // is removed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.confirm_delete)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletion also runs on its own thread and follows
                                                // the same error-prefix and retCode handling as the
                                                // permission change.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The current user is sent as adminuser and the
                                                            // tapped member's email as memberuser.
                                                            String result = Utils.getContent("https://app.example/smarthome/api/home/delMember",
                                                                    "adminuser=" + APP.userName + "&memberuser=" + user
                                                                            + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign + "&language=" + context.getString(R.string.language));
                                                            if (result.startsWith("error ")) {
                                                                context.sendMessage(context.getString(R.string.server_error) + result.substring(6) + ")");
                                                            } else {
                                                                JSONObject object = new JSONObject(result);
                                                                int status = object.getInt("retCode");
                                                                if (status == 0) {
                                                                    // On success the activity removes the row at the
                                                                    // position captured when the row was tapped.
                                                                    context.deleteMember(pos);
                                                                } else {
                                                                    context.sendMessage(object.getString("retMsg"));
                                                                }
                                                            }
                                                        }
                                                        catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The last row hides its divider and the other rows show it. Both branches are needed
        // because holders are recycled.
        if (position == data.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        Member member = data.get(position);
        String nickName = member.getNickName();
        holder.tvUser.setText(nickName);
        holder.tvEmail.setText(member.getEmail());
        // User type 1 shows the admin label, type 2 the ordinary label, and any other value the
        // visitor label.
        int userType = member.getUserType();
        if (userType == 1) {
            holder.tvType.setText(R.string.admin);
        }
        else if (userType == 2) {
            holder.tvType.setText(R.string.ordinary);
        }
        else {
            holder.tvType.setText(R.string.visitor);
        }
        // A null avatar path shows the bundled default head image. Otherwise the path is appended
        // to the server host and loaded with Glide.
        String avator = member.getAvator();
        if (avator == null) {
            holder.image.setImageResource(R. drawable.img_head);
        }
        else {
            Glide.with(context).load("http://app.example" + avator).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (data == null) {
            return 0;
        }
        return data.size();
    }


}
