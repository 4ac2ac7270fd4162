/*
 * Shows a recharge screen for the payment way passed as the serializable "model" extra. The title
 * comes from the model, and R.id.ll_view is filled with a fragment chosen by the model's type. A
 * missing model leaves the screen with no title, no back listener and no fragment. Back first
 * closes a visible soft keyboard.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.home.AlipayRechargeFragment;
import com.ixnetro.lot.component.ui.home.RechargeBankFragment;
import com.ixnetro.lot.component.ui.home.RechargeWechatFragment;
import com.ixnetro.lot.model.PayWayModel2;

public class RechargeDetailActivity extends BaseAbUIActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recharge_bank);
    // initViews runs after setContentView, because the findViewById calls in it need the layout in
    // place.
    initViews();
  }

  @Override
  protected void initViews() {
    PayWayModel2 model = (PayWayModel2) getIntent().getSerializableExtra("model");
    if (model != null) {
      TitleBarView titleBar = findViewById(R.id.title_bar);
      titleBar.setOnLeftTextClickListener(v -> onBackPressed());
      titleBar.setTitleMainText(model.title);
      // "bank" and "alipay" get their own fragments, while the listed wallet types and any unknown
      // type share the default fragment. A null type throws NullPointerException at the switch.
      switch (model.type) {
        case "bank":
          showBankFragment();
          break;
        case "alipay":
          showAlipayFragment();
          break;
        case "weChatPay":
        case "QQPay":
        case "unionPay":
        case "onlineBank":
        case "baiduPay":
        case "JDPay":
        case "fastPay":
        default:
          showDefaultFragment();
          break;
      }
    }
  }

  /**
   * 微信支付、QQ钱包、百度钱包
   */
  private void showDefaultFragment() {
    RechargeWechatFragment fragment = new RechargeWechatFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction trans = fm.beginTransaction();
    // replace leaves only one fragment in the container, and the transaction is not added to the
    // back stack, so back leaves the activity instead of popping the fragment.
    trans.replace(R.id.ll_view, fragment);
    trans.commit();
  }

  /**
   * 支付宝
   */
  private void showAlipayFragment() {
    AlipayRechargeFragment fragment = new AlipayRechargeFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction trans = fm.beginTransaction();
    trans.replace(R.id.ll_view, fragment);
    trans.commit();
  }

  /**
   * 银行直充
   */
  private void showBankFragment() {
    RechargeBankFragment fragment = new RechargeBankFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction trans = fm.beginTransaction();
    trans.replace(R.id.ll_view, fragment);
    trans.commit();
  }

  @Override
  public void onBackPressed() {
    InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // With the keyboard shown, toggleSoftInput hides it and back is consumed; otherwise the
    // activity closes.
    if (KeyboardUtil.isSoftInputShown(this)) {
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    } else {
      super.onBackPressed();
    }
  }
}
