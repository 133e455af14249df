// Stand-in for the maker's file-save dialog library (lab.yahami.libfilemanager, not served here):
// a small screen with the folder and file name fields. OK returns them with the other extras it
// was given; Cancel returns RESULT_CANCELED.
package lab.yahami.libfilemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SaveFileDialogActivity extends Activity {

    public static final String BUNDLE_PATH_REMMBER = "BUNDLE_PATH_REMMBER";
    public static final String BUNDLE_SAVING_INDEX = "BUNDLE_SAVING_INDEX";
    public static final String BUNDLE_FILE_NAME = "BUNDLE_FILE_NAME";
    public static final String BUNDLE_FOLDER_PATH = "BUNDLE_FOLDER_PATH";
    public static final String BUNDLE_FILE_EXTENSION = "BUNDLE_FILE_EXTENSION";
    public static final String BUNDLE_DIALOG_TITLE = "BUNDLE_DIALOG_TITLE";

    private EditText mFolder;
    private EditText mFileName;
    private CheckBox mRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(given.getStringExtra(BUNDLE_DIALOG_TITLE));
        layout.addView(title);
        mFolder = field(layout, "Folder", given.getStringExtra(BUNDLE_FOLDER_PATH));
        mFileName = field(layout, "File name", given.getStringExtra(BUNDLE_FILE_NAME));
        mRemember = new CheckBox(this);
        mRemember.setText("Remember this folder");
        mRemember.setChecked(given.getBooleanExtra(BUNDLE_PATH_REMMBER, false));
        layout.addView(mRemember);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra(BUNDLE_SAVING_INDEX, given.getIntExtra(BUNDLE_SAVING_INDEX, -1))
                    .putExtra(BUNDLE_FOLDER_PATH, mFolder.getText().toString().trim())
                    .putExtra(BUNDLE_FILE_NAME, mFileName.getText().toString().trim())
                    .putExtra(BUNDLE_FILE_EXTENSION, given.getStringExtra(BUNDLE_FILE_EXTENSION))
                    .putExtra(BUNDLE_PATH_REMMBER, mRemember.isChecked()));
            finish();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String label, String value) {
        TextView name = new TextView(this);
        name.setText(label);
        layout.addView(name);
        EditText field = new EditText(this);
        field.setText(value);
        field.setSingleLine(true);
        layout.addView(field);
        return field;
    }
}
