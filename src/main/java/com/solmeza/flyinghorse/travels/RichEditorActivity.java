/*
 * Lets the user edit a piece of HTML body text as styled text and returns it as HTML. initEvent
 * renders the incoming "richString" into the EditText and presets a cancelled result that carries
 * the original HTML. confirm replaces that result with the edited text and closes the page.
 * initEvent reads etContent, so it relies on initView having set it first.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseActivity;

/**
 * 游记正文编辑页：编辑 extra "richString"（HTML），结果以 HTML 放在 extra "data" 里返回。
 */
public class RichEditorActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected int setContentView() {
        return R.layout.activity_rich_editor;
    }

    @Override
    protected void initView() {
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm());
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        String richString = getIntent().getStringExtra("richString");
        if (richString == null) richString = "";
        etContent.setText(Html.fromHtml(richString));
        // Puts the cursor at the end, so typing continues after the existing text instead of at
        // the start.
        etContent.setSelection(etContent.length());
        // 调用方不看 resultCode 就读 data，所以先放好原内容：返回键 / “返回”离开时带回它，点“完成”再换成新内容
        setResult(RESULT_CANCELED, new Intent().putExtra("data", richString));
    }

    private void confirm() {
        // Blank or whitespace-only input returns "" rather than HTML made of empty paragraphs.
        // Otherwise the spans in the Editable are kept through Html.toHtml.
        String html = etContent.getText().toString().trim().isEmpty() ? "" : Html.toHtml(etContent.getText());
        setResult(RESULT_OK, new Intent().putExtra("data", html));
        finish();
    }
}
