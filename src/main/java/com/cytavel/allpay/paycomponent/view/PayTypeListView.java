/*
 * Compound view that inflates the pay type layout and shows channel rows through a
 * PayTypeListAdapter backed by its own mDatas list. setDatas stores the balance string and enough
 * flag, pushes them to the adapter, refills mDatas and refreshes the list. A row click reports the
 * channel code through TypeListChangeListener.onTypeChange, except the balance row while balance
 * is insufficient. The back and close controls forward to onBack and onClose.
 */
package com.cytavel.allpay.paycomponent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytavel.allpay.R;
import com.cytavel.allpay.paycomponent.adapter.PayTypeListAdapter;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class PayTypeListView extends LinearLayout {

    /**
     * Channel codes kept as constants; click handling compares against PayTypeEnum instead, and
     * ALI_PAY only seeds payType.
     */
    public static final String ALI_PAY = "001";//支付宝
    public static final String WECHAT_PAY = "002";//微信
    public static final String BALANCE_PAY = "003";//余额
    public static final String CCB_BANK_PAY = "004";//建行快捷支付
    public static final String BOC_BANK_PAY = "006"; //中国银行

    private RecyclerView typeRecycler;
    private PayTypeListAdapter adapter;
    private RelativeLayout backIv;
    private ImageView closeIv;
    private Context mContext;

    private TypeListChangeListener typeListChangeListener;

    public void setTypeListChangeListener(TypeListChangeListener typeListChangeListener) {
        this.typeListChangeListener = typeListChangeListener;
    }

    public PayTypeListView(Context context) {
        this(context, null);
    }

    private String balance;
    //用户可用余额是否满足本次支付金额
    private boolean checkBalanceEnough;
    public PayTypeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent(context);
    }

    private String payType = ALI_PAY;

    /**
     * Field initializers run right after super() and before initContent, so this list already
     * exists when the adapter is built; setDatas refills it in place rather than replacing it.
     */
    private List<PayTypeBean> mDatas = new ArrayList<>();

    private void initContent(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.pay_view_list_paytype, this);

        typeRecycler = findViewById(R.id.type_recyclerview);
        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);

        // balance and checkBalanceEnough are still null and false here; they reach the adapter
        // only through setDatas.
        adapter = new PayTypeListAdapter(context, mDatas,balance, checkBalanceEnough);
        typeRecycler.setLayoutManager(new LinearLayoutManager(context));
        typeRecycler.setAdapter(adapter);



        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<PayTypeBean> allData = adapter.getData();
                PayTypeBean payTypeBean = allData.get(position);
                String channelCode = payTypeBean.getChannelCode();

                //不可用余额支付
                boolean isBalancePay = PayTypeEnum.BALANCE_PAY.getChannelCode().equals(channelCode);
                // An unaffordable balance row is ignored: no callback fires and payType stays
                // unchanged.
                if (isBalancePay && !checkBalanceEnough) {
                    return;
                }
                // payType is only updated when a listener is attached.
                if (typeListChangeListener != null) {

                    payType = channelCode;
                    typeListChangeListener.onTypeChange(payType);
                }
            }
        });

        // There is no null check here, unlike the item click, so the listener must be set before
        // back or close can be tapped.
        backIv.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                typeListChangeListener.onBack();
            }
        });

        closeIv.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                typeListChangeListener.onClose();
            }
        });

    }

    /**
     * Balance state goes to the adapter before the notify so rebound rows use it; payTypeAllItems
     * must be non-null, as addAll rejects null.
     */
    public void setDatas(List<PayTypeBean> payTypeAllItems, String balance, boolean checkBalanceEnough) {
        this.checkBalanceEnough = checkBalanceEnough;
        this.balance = balance;
        adapter.setBalace(balance, checkBalanceEnough);
        mDatas.clear();
        mDatas.addAll(payTypeAllItems);
        adapter.notifyDataSetChanged();
    }

    public interface TypeListChangeListener {
        void onTypeChange(String type);

        void onBack();

        void onClose();
    }

}
