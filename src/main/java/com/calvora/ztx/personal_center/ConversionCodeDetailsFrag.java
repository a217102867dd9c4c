/*
 * Shows a redeem code's details. It reads the shop name and code from the fragment arguments, sets
 * them as text, and draws the code as a QR image in ivQrCode.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.widget.ImageView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.QRCode;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

/**
 * 兑换码详情  服务项目详情
 */
public class ConversionCodeDetailsFrag extends BaseFragment{

    private ImageView ivQrCode;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();

        // The opener supplies s_shop_name and s_cdkey. A missing shop name is shown as an empty
        // string.
        Map<String, Object> bundle = getArgument(new String[]{"s_shop_name", "s_cdkey"});
        String qrcode = bundle.get("s_cdkey").toString();

        setText(new int[]{R.id.tv_shop_name, R.id.tv_conversion_code},
                new String[]{isEmpty(bundle.get("s_shop_name")) ? "" : bundle.get("s_shop_name").toString(),
                        isEmpty(qrcode) ? "" : qrcode });

        // The QR image encodes the same string shown in tv_conversion_code.
        QRCode.createQRCode(qrcode, ivQrCode);

        compatibleScale(new int[]{R.id.iv_img, R.id.iv_qr_code},new int[]{100, 555});


    }

    @Override
    public void initView() {
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    @Override
    public int inflater() {
        return R.layout.lay_conversion_code_details;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        // This screen makes no requests, so the network callbacks stay empty and back only pops
        // the fragment.
        popBackStack();
    }
}
