/*
 * Binds each PayTypeBean to one row of a pay type list. The title is the channel name, with an
 * optional prompt tag line, a recommend label for the Alipay channel, a radio icon driven by the
 * bean's check flag and a channel icon from ImageConfig. The balance channel row is rendered from
 * the adapter's balance string and checkBalanceEnough flag, which come from the constructor and
 * are replaced by setBalace.
 */
package com.cytavel.allpay.paycomponent.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytavel.allpay.R;
import com.cytavel.allpay.paycomponent.ImageConfig;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;
import com.cytavel.allpay.utils.EmptyUtils;

import java.util.List;

public class PayTypeListAdapter extends BaseQuickAdapter<PayTypeBean, BaseViewHolder> {

    private Context mContext;
    private String balance;
    private boolean checkBalanceEnough;

    private NoDoubleClickListen noDoubleClickListener;

    public void setNoDoubleClick(NoDoubleClickListen noDoubleClickListener){
        this.noDoubleClickListener = noDoubleClickListener;
    }

    public PayTypeListAdapter(Context context, List<PayTypeBean> data,String balance, boolean checkBalanceEnough) {
        super(R.layout.pay_view_hello_pay_type_item_view,data);
        this.mContext = context;
        this.balance = balance;
        this.checkBalanceEnough = checkBalanceEnough;
    }

    @Override protected void convert(BaseViewHolder helper, PayTypeBean item) {
        TextView title = helper.getView(R.id.pay_item_title_tv);
        TextView aliRecommend = helper.getView(R.id.ali_recommend_tv);
        TextView payItemDesc = helper.getView(R.id.pay_item_desc_tv);
        ImageView payItemIcon = helper.getView(R.id.pay_item_icon_iv);
        ImageView checkImg = helper.getView(R.id.check_iv);
        String channelCode = EmptyUtils.checkString(item.getChannelCode());
        boolean isAliPay = channelCode.equals(PayTypeEnum.ALI_PAY.getChannelCode());
        //支付宝推荐
        aliRecommend.setVisibility(isAliPay ? View.VISIBLE : View.GONE);

        String itemDesc = item.getPromptTag();
        boolean isNotNullItemDesc = EmptyUtils.isNotEmpty(itemDesc);
        // Rows are recycled, so visibility is set on both branches; the text is only replaced when
        // a tag exists.
        payItemDesc.setVisibility(isNotNullItemDesc ? View.VISIBLE : View.GONE);
        if (isNotNullItemDesc) {
            payItemDesc.setText(itemDesc);
        }

        String string = EmptyUtils.checkString(item.getPayChannel());
        //设置标题显示
        if (channelCode.equals(PayTypeEnum.BALANCE_PAY.getChannelCode())) {
            // Enough balance gives the channel name followed by the formatted balance, with the
            // radio shown; not enough gives only the not-enough message, with the radio hidden so
            // the row never looks selectable.
            if (checkBalanceEnough){
                String balanceStr = mContext.getString(R.string.pay_dialog_account_balance_enough, balance);
                title.setText(string + balanceStr);
            } else {
                String balanceStr = mContext.getString(R.string.pay_dialog_account_balance_not_enough, balance);
                title.setText(balanceStr);
            }
            checkImg.setVisibility(checkBalanceEnough?View.VISIBLE : View.GONE);
        } else {
            // Other channels always show the radio, restoring it on holders previously bound to an
            // insufficient balance row.
            checkImg.setVisibility(View.VISIBLE);
            title.setText(string);
        }

        //设置单选框图标
        checkImg.setImageResource(item.isCheck() ? R.drawable.icon_radio_select : R.drawable.icon_radio_default);
        getItemIcon(item, payItemIcon);

    }

    private void getItemIcon(PayTypeBean item, ImageView payItemIcon) {
        // Only a positive resource id is applied; otherwise the ImageView keeps whatever image the
        // recycled holder already had.
        int icon = ImageConfig.INSTANCE.getPayTypeIcon(item.getChannelCode(), checkBalanceEnough);
        if (icon > 0) {
            payItemIcon.setImageResource(icon);
        }
    }

    /**
     * Updates the fields only; visible rows pick up the new values on their next bind, so a
     * data-change notification must follow, as PayTypeListView does.
     */
    public void setBalace(String balance,boolean checkBalanceEnough) {
        this.balance = balance;
        this.checkBalanceEnough = checkBalanceEnough;
    }

    public interface NoDoubleClickListen{
        void onClick(String code);
    }

}
