/*
 * Shows delivery addresses in a RecyclerView and turns taps into actions on the enclosing
 * Activity. Tapping a non-default row sends an update request through CsMallOpenApi and, on
 * success, posts a CsMallAddressManageEvent and finishes the Activity. Tapping the default row
 * posts the event and finishes at once. A long press opens a bottom dialog whose positive button
 * sends a delete request and, on success, removes the row and posts a CsMallAddressDeleteEvent.
 * The loading flag blocks further taps and deletes while an update is pending, and
 * selectedPosition decides which row bindItem colours; the context must be an Activity, since it
 * is cast for finish and startActivityForResult.
 */
package com.dortero.csmall.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortero.csmall.R;
import com.dortero.csmall.event.CsMallAddressDeleteEvent;
import com.dortero.csmall.event.CsMallAddressManageEvent;
import com.dortero.csmall.mall_api.CsMallOpenApi;
import com.dortero.csmall.mall_api.model.CsMallAddressListInfo;
import com.dortero.csmall.mall_api.model.CsMallAddressManageInfo;
import com.dortero.csmall.netrequest.NrNetMallSubscriber;
import com.dortero.csmall.ui.CsMallAddressAddActivity;
import com.dortero.csmall.ui.dialog.CsMallOkCancelDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CsMallAddressManageAdapter extends RecyclerView.Adapter<CsMallAddressManageAdapter.ItemViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list reference, so removals
     * made after a delete also change the caller's list.
     */
    List<CsMallAddressListInfo.ResultBean.ListBean> addressList = new ArrayList<>();
    /**
     * -1 means no row is highlighted. bindItem sets it to the first default row it binds while it
     * is still negative, and a tap sets it to the tapped row.
     */
    public int selectedPosition = -1;
    Context context;
    /**
     * Set true when an update request starts and reset only in onFailed; on success the Activity
     * finishes, so it stays true.
     */
    Boolean loading = false;

    public CsMallAddressManageAdapter(Context context, List<CsMallAddressListInfo.ResultBean.ListBean> list) {
        this.context = context;
        this.addressList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params resolve.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_csmall_address_manage, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        bindItem(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at the position captured when this row was bound.
                final CsMallAddressListInfo.ResultBean.ListBean bean = addressList.get(position);
                // Null beans are ignored, as are taps made while an update request is pending.
                if (null != bean && !loading) {
                    //设置默认地址
                    if (!bean.getIs_default().equals("1")) {
                        loading = true;
                        // The tapped row is highlighted before the server answers; rebinding every
                        // row repaints the previous highlight in grey.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        // Resends the bean's own fields with its address_id. Only the two numeric
                        // arguments set this call apart from the delete call below.
                        CsMallOpenApi.getInstance().updateMallAddress(2, bean.getConsignee(), bean.getMobile(),
                                bean.getProvince(), bean.getCity(), bean.getDistrict(),
                                bean.getAddress(), 1, bean.getAddress_id(), new NrNetMallSubscriber<CsMallAddressManageInfo>() {
                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                // Clears the flag so the user can tap again; the highlight stays
                                // on the tapped row.
                                loading = false;
                                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(CsMallAddressManageInfo csMallAddressManageInfo) {
                                // Subscribers receive the chosen bean, then the hosting Activity
                                // is closed.
                                EventBus.getDefault().post(new CsMallAddressManageEvent(bean));
                                ((Activity) context).finish();
                            }
                        });
                    } else {
                        //选择地址
                        EventBus.getDefault().post(new CsMallAddressManageEvent(bean));
                        ((Activity) context).finish();
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CsMallAddressListInfo.ResultBean.ListBean bean = addressList.get(position);
                if (null != bean) {
                    // Built anew on each long press; the positive and negative handlers both
                    // dismiss it.
                    final CsMallOkCancelDialog dialog = new CsMallOkCancelDialog(context);
                    dialog.setPositiveButton("删除当前地址信息", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request is skipped while an update is pending, but the
                            // dialog is still dismissed below.
                            if (!loading) {
                                // Only the row's address_id is sent; every other field is an empty
                                // string or 0.
                                CsMallOpenApi.getInstance().updateMallAddress(3, "", "", "", "", "", "", 0, bean.getAddress_id(), new NrNetMallSubscriber<CsMallAddressManageInfo>() {
                                    @Override
                                    public void onFailed(int errCode, String errMsg) {
                                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(CsMallAddressManageInfo csMallAddressManageInfo) {
                                        // The row is looked up by its bean, then every row is
                                        // rebound, so the remaining rows capture their new
                                        // positions.
                                        int index = addressList.indexOf(bean);
                                        // index is -1 when the bean is no longer in the list; then
                                        // nothing is removed, but the rows are still rebound and
                                        // the delete event is still posted.
                                        if (index >= 0) {
                                            addressList.remove(index);
                                            // Keeps the same address highlighted after the shift,
                                            // e.g. with selectedPosition 3, deleting index 1 makes
                                            // it 2; deleting index 3 resets it to -1, and the next
                                            // bind may pick a default row again.
                                            if (index < selectedPosition) {
                                                selectedPosition--;
                                            } else if (index == selectedPosition) {
                                                selectedPosition = -1;
                                            }
                                        }
                                        notifyDataSetChanged();
                                        EventBus.getDefault().post(new CsMallAddressDeleteEvent(bean));
                                    }
                                });
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });//设置Window弹出动画
                    // Gravity and animation style are set on the window before show, so the dialog
                    // opens at the bottom with that animation.
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.CsDialogAnimationStyle);
                    dialog.show();
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, which shrinks when a delete succeeds.
        return addressList.size();
    }

    /**
     * Fills one row from the bean at position, picks its text colour from selectedPosition, and
     * wires the edit icon.
     */
    protected void bindItem(ItemViewHolder holder, final int position) {
        final CsMallAddressListInfo.ResultBean.ListBean bean = addressList.get(position);

        // highlight the default address when nothing is selected yet
        if (selectedPosition < 0 && bean.getIs_default().equals("1"))
            selectedPosition = position;

        // The parts are joined with no separator, so province "A", city "B", district "C" and
        // address "D" show as "ABCD".
        String address = bean.getProvince() + bean.getCity()
                + bean.getDistrict() + bean.getAddress();
        holder.nameView.setText(bean.getConsignee());
        holder.telView.setText(bean.getMobile());
        holder.addressView.setText(address);
        // Each branch sets all three colours, so a recycled row never keeps the colour of the row
        // it showed before.
        if (position == selectedPosition) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.telView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.addressView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#444444"));
            holder.telView.setTextColor(Color.parseColor("#444444"));
            holder.addressView.setTextColor(Color.parseColor("#444444"));
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor in modify mode with this row's bean. putExtra requires the bean
                // to be Serializable or Parcelable, and request code 1 routes the result to the
                // Activity's onActivityResult.
                Intent intent = new Intent(context,CsMallAddressAddActivity.class);
                intent.putExtra("is_address_modify",true);
                intent.putExtra("address_info",addressList.get(position));
                ((Activity)context).startActivityForResult(intent,1);
            }
        });
    }

    /**
     * Caches the row's view lookups once per inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView telView;
        TextView addressView;
        ImageView imageView;
        RelativeLayout layoutView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.iam_name);
            telView = itemView.findViewById(R.id.iam_tel);
            addressView = itemView.findViewById(R.id.iam_address);
            imageView = itemView.findViewById(R.id.iam_img);
            layoutView = itemView.findViewById(R.id.iam_layout);
        }
    }
}
