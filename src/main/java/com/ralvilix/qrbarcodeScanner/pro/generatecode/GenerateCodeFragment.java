/*
 * Lets the user choose a barcode format and, for QR codes, a content type, then validates the
 * entered data and opens DisplayCodeActivity to render it. Clicks on the two selector rows start
 * picker activities for result, and onActivityResult passes each choice to applyCodeType or
 * applyQrCodeType. Those methods reshape one shared text field (visibility, length cap, allowed
 * characters, hint) or reveal the contact fields. selectedCodeType, selectedQrCodeType and
 * codeLabel carry that state to onClick, whose generate branch checks it before sending extras. A
 * toolbar button picks a phone contact and sends its name and number straight to
 * DisplayCodeActivity as a QR contact.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.ActivityHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenerateCodeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Request codes tell onActivityResult which started activity is answering, so the three values
     * must stay distinct.
     */
    private final int codeTypeRequest = 101;
    private final int qrCodeTypeRequest = 102;
    private final int contactRequest = 103;
    private ActivityHelper clickHelper;

    private TextView codeTypeText, qrCodeTypeText;

    private LinearLayout codeTypeLayout, qrCodeTypeLayout, contactLayout;
    private TextInputLayout otherInputLayout;
    private EditText otherEditText, nameEditText, titleEditText, organizationEditText, phoneEditText, emailEditText, addressEditText, webEditText;
    private Button generateButton;

    /**
     * An empty string means no choice yet: onClick tests for "" rather than null, and
     * applyCodeType resets the QR type to "" whenever the format changes.
     */
    private String selectedCodeType = "", selectedQrCodeType = "";

    /**
     * Serves as the hint for the shared field, as the prefix of its blank-input error, and as the
     * "text" extra sent for contacts.
     */
    private String codeLabel = "";

    /**
     * These character sets are concatenated into DigitsKeyListener whitelists: CODE_39 accepts the
     * uppercase letters, digits and "-. $/+%*", the numeric formats accept digits only, and QR
     * phone numbers accept digits plus "+".
     */
    String upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String lowerCaseLetters = "abcdefghijklmnopqrstuvwxyz";
    String digits = "0123456789";
    String nonZeroDigits = "123456789";

    private ImageButton contactPickerButton;
    private Toolbar toolbar = null;

    /**
     * Called from onCreateView. The toolbar is looked up in the host activity, not in the
     * fragment's view, so the activity layout must contain tool_bar holding ibLRight1, or setting
     * the button's listener throws NullPointerException.
     */
    private void initViews(View view) {
        toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
        contactPickerButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        contactPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Restricting the pick to the phone content type makes the returned URI point at a
                // phone row, which lets onActivityResult read NUMBER and DISPLAY_NAME from it.
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker is started from the fragment, so its result comes back to this
                // fragment's onActivityResult under contactRequest.
                startActivityForResult(i, contactRequest);

            }
        });

        clickHelper = new ActivityHelper(getActivity());
        //Create view elements
        otherInputLayout = (TextInputLayout) view.findViewById(R.id.ilOther);
        // The text field is looked up inside its TextInputLayout, whose hint applyCodeType and
        // applyQrCodeType set.
        otherEditText = (EditText) otherInputLayout.findViewById(R.id.etOther);

        contactLayout = (LinearLayout) view.findViewById(R.id.llContact);

        codeTypeLayout = (LinearLayout) view.findViewById(R.id.llCodeType);
        qrCodeTypeLayout = (LinearLayout) view.findViewById(R.id.llQRCodeType);

        generateButton = (Button) view.findViewById(R.id.btnGenerate);

        codeTypeText = (TextView) view.findViewById(R.id.tvCodeType);
        qrCodeTypeText = (TextView) view.findViewById(R.id.tvQrCodeType);

        nameEditText = (EditText) view.findViewById(R.id.etName);
        titleEditText = (EditText) view.findViewById(R.id.etTitle);
        organizationEditText = (EditText) view.findViewById(R.id.etOrganization);

        phoneEditText = (EditText) view.findViewById(R.id.etPhone);
        emailEditText = (EditText) view.findViewById(R.id.etEmail);
        addressEditText = (EditText) view.findViewById(R.id.etAddress);
        webEditText = (EditText) view.findViewById(R.id.etWeb);

        //Set on click listener
        generateButton.setOnClickListener(this);
        // The fragment is the single click handler for these three views, and onClick tells them
        // apart by reference.
        codeTypeLayout.setOnClickListener(this);
        qrCodeTypeLayout.setOnClickListener(this);
    }

    /**
     * Resets the input to plain text with no length limit and hides every section before setting
     * up the chosen format, so a previous format's filter, digits whitelist, text, QR content type
     * or error never carries over.
     */
    private void applyCodeType(final String type, String label) {
        otherEditText.setError(null);
        codeTypeText.setText(label);
        selectedCodeType = type;
        selectedQrCodeType = "";
        qrCodeTypeText.setText("");
        contactLayout.setVisibility(View.GONE);
        qrCodeTypeLayout.setVisibility(View.GONE);
        otherEditText.setVisibility(View.GONE);
        otherEditText.setText("");
        otherEditText.setFilters(new InputFilter[]{});
        otherEditText.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });
        // For QR, only the content-type row appears; the text field stays hidden until
        // applyQrCodeType picks a content type.
        if (BarcodeFormat.QR_CODE.toString().equals(type)) {
            qrCodeTypeLayout.setVisibility(View.VISIBLE);
        } else if (BarcodeFormat.CODE_39.toString().equals(type) || BarcodeFormat.PDF_417.toString().equals(type) || BarcodeFormat.CODABAR.toString().equals(type) || BarcodeFormat.DATA_MATRIX.toString().equals(type) || BarcodeFormat.AZTEC.toString().equals(type) || BarcodeFormat.CODE_128.toString().equals(type)) {
            // These are the free-text formats. Only CODE_39 is narrowed, to at most 43 characters
            // from its whitelist; the other five keep the unlimited plain-text setup above.
            if (BarcodeFormat.CODE_39.toString().equals(type)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(43);
                otherEditText.setFilters(filterArray);
                otherEditText.setKeyListener(DigitsKeyListener.getInstance(upperCaseLetters + digits + "-. $/+%*"));
            }
            // For a label L the hint becomes "L Text", and a blank submit reports "L Text"
            // followed by the alert_blank string.
            codeLabel = label + " Text";
            otherEditText.setVisibility(View.VISIBLE);
            otherInputLayout.setHint(codeLabel);
        } else if (BarcodeFormat.ITF.toString().equals(type) || BarcodeFormat.EAN_8.toString().equals(type) || BarcodeFormat.EAN_13.toString().equals(type) || BarcodeFormat.UPC_A.toString().equals(type)) {
            // These are the numeric formats, and all of them take digits only. Input is capped at
            // 8 for EAN_8, 13 for EAN_13, 12 for UPC_A and 40 for ITF. The cap limits length only,
            // so onClick still accepts a shorter number.
            if (BarcodeFormat.EAN_8.toString().equals(type)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(8);
                otherEditText.setFilters(filterArray);
            } else if (BarcodeFormat.EAN_13.toString().equals(type)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(13);
                otherEditText.setFilters(filterArray);
            } else if (BarcodeFormat.UPC_A.toString().equals(type)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(12);
                otherEditText.setFilters(filterArray);
            } else if (BarcodeFormat.ITF.toString().equals(type)) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(40);
                otherEditText.setFilters(filterArray);
            }
            otherEditText.setKeyListener(DigitsKeyListener.getInstance(digits));
            // A label L gives the hint "L Digits". Any type outside these three groups leaves
            // every section hidden, so only the label and selectedCodeType change.
            codeLabel = label + " Digits";
            otherEditText.setVisibility(View.VISIBLE);
            otherInputLayout.setHint(codeLabel);

        }
    }


    /**
     * Resets the sections and the key listener; the filters set by applyCodeType stay on the
     * field.
     */
    private void applyQrCodeType(String type) {
        otherEditText.setError(null);
        // This undoes a digits-only listener left by an earlier phone selection, so text, email,
        // SMS and URL accept any character again.
        otherEditText.setKeyListener(TextKeyListener.getInstance());
        contactLayout.setVisibility(View.GONE);
        otherEditText.setVisibility(View.GONE);
        // The type is stored before the checks, so an unrecognised type is still recorded even
        // though the method then returns with every section hidden. type must be non-null, since
        // equals is called on it.
        selectedQrCodeType = type;
        contactLayout.setVisibility(View.GONE);
        if (type.equals(ExtraKeys.ContentTypes.textType)) {
            codeLabel = "QR-Code Text";
            otherEditText.setVisibility(View.VISIBLE);
        } else if (type.equals(ExtraKeys.ContentTypes.emailType)) {
            codeLabel = "Email";
            otherEditText.setVisibility(View.VISIBLE);
        } else if (type.equals(ExtraKeys.ContentTypes.phoneType)) {
            codeLabel = "Phone Number";
            otherEditText.setVisibility(View.VISIBLE);
            otherEditText.setKeyListener(DigitsKeyListener.getInstance(digits + "+"));
        } else if (type.equals(ExtraKeys.ContentTypes.smsType)) {
            codeLabel = "SMS";
            otherEditText.setVisibility(View.VISIBLE);
        } else if (type.equals(ExtraKeys.ContentTypes.urlType)) {
            codeLabel = "URL";
            otherEditText.setVisibility(View.VISIBLE);
        } else if (type.equals(ExtraKeys.ContentTypes.contactType)) {
            // Contact data comes from the separate fields, so the shared field stays hidden and
            // its hint is left unchanged.
            contactLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        otherInputLayout.setHint(codeLabel);
    }


    /**
     * Sends the chosen format, the QR content type ("" for non-QR formats) and the raw, untrimmed
     * field text as the "type", "QrCodeType" and "text" extras.
     */
    private void openDisplayActivity(String defaultText) {
        Intent intent = new Intent(getActivity(), DisplayCodeActivity.class);
        intent.putExtra("type", selectedCodeType);
        intent.putExtra("QrCodeType", selectedQrCodeType);
        intent.putExtra("text", defaultText);
        startActivity(intent);
    }

    public boolean isValidEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, changes nothing. An OK
        // result must carry extras, since getExtras() is dereferenced directly.
        if (resultCode == Activity.RESULT_OK && requestCode == codeTypeRequest) {
            // The code-type picker returns the format name as "type" and its display label as
            // "text".
            applyCodeType(data.getExtras().getString("type"), data.getExtras().getString("text"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == qrCodeTypeRequest) {
            // The label is shown before applyQrCodeType runs, and that method leaves this text
            // view alone.
            qrCodeTypeText.setText(data.getExtras().getString("text"));
            applyQrCodeType(data.getExtras().getString("type"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == contactRequest) {
            Uri contactData = data.getData();


            // managedQuery with no projection returns every column of the picked phone row and
            // ties the cursor's lifecycle to the activity. getColumnIndexOrThrow throws
            // IllegalArgumentException if NUMBER or DISPLAY_NAME is absent.
            Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
            c.moveToFirst();
            String number = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            Log.w("log_tag_tp", "Number " + number);
            Log.w("log_tag_tp", "name " + name);
            // This path skips the form entirely: the QR contact type is fixed whatever the current
            // selections are, and only name and phone are filled, with email, web and address left
            // empty.
            Intent intent = new Intent(getActivity(), DisplayCodeActivity.class);
            intent.putExtra("type", "QR_CODE");
            intent.putExtra("QrCodeType", "CONTACT");
            intent.putExtra("text", "");
            intent.putExtra("name", name);
            intent.putExtra("email", "");
            intent.putExtra("web", "");
            intent.putExtra("phone", number);
            intent.putExtra("address", "");
            startActivity(intent);
        }
    }

    /**
     * Selection callbacks are ignored, because format and content type arrive through
     * onActivityResult instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. initViews then rebinds every field and listener each time the view is recreated.
        View view = inflater.inflate(R.layout.fragment_code, container, false);
        //set up views
        initViews(view);

        return view;
    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        clickHelper.handleClick();
        Intent intent;
        // Views are matched by reference against the fields bound in initViews.
        if (v == codeTypeLayout) {
            intent = new Intent(getActivity(), SelectCodeTypeActivity.class);
            startActivityForResult(intent, codeTypeRequest);

        } else if (v == qrCodeTypeLayout) {
            intent = new Intent(getActivity(), SelectQRCodeTypeActivity.class);
            startActivityForResult(intent, qrCodeTypeRequest);

        } else if (v == generateButton) {
            // The shake animation is loaded on each generate click and played on whichever field
            // fails validation.
            final Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            if (selectedCodeType.equals("")) {
                Toast.makeText(getActivity(), R.string.alert_code_type, Toast.LENGTH_SHORT).show();

            } else if (!BarcodeFormat.QR_CODE.toString().equals(selectedCodeType) || !selectedQrCodeType.equals("")) {
                // This branch is reached when the format isn't QR or a QR content type has been
                // chosen. A QR format with no content type falls through to the alert_select_code
                // toast at the end.
                if (BarcodeFormat.QR_CODE.toString().equals(selectedCodeType) && selectedQrCodeType.equals(ExtraKeys.ContentTypes.contactType)) {
                    // The name is required. The email is optional, but when its raw text isn't
                    // empty its trimmed form must pass isValidEmail, so a field of only spaces is
                    // rejected.
                    if (nameEditText.getText().toString().equals("")) {
                        nameEditText.requestFocus();
                        nameEditText.setError(getString(R.string.alert_name));
                        nameEditText.startAnimation(shake);
                    } else if (!emailEditText.getText().toString().equals("") && !isValidEmail(emailEditText.getText().toString().trim())) {

                        emailEditText.requestFocus();
                        emailEditText.setError(getString(R.string.alert_email));
                        emailEditText.startAnimation(shake);
                    } else {
                        // Title and organization are appended on new lines, untrimmed, and only
                        // when non-empty: name "N", title "T" and no organization give "N\nT".
                        String completeName = nameEditText.getText().toString().trim();
                        if (!titleEditText.getText().toString().equals("")) {
                            completeName = completeName + "\n" + titleEditText.getText().toString();
                        }
                        if (!organizationEditText.getText().toString().equals("")) {
                            completeName = completeName + "\n" + organizationEditText.getText().toString();
                        }

                        Intent contactIntent = new Intent(getActivity(), DisplayCodeActivity.class);
                        contactIntent.putExtra("type", selectedCodeType);
                        contactIntent.putExtra("QrCodeType", selectedQrCodeType);
                        contactIntent.putExtra("text", codeLabel);
                        contactIntent.putExtra("name", completeName);
                        contactIntent.putExtra("email", emailEditText.getText().toString().trim());
                        contactIntent.putExtra("web", webEditText.getText().toString().trim());
                        contactIntent.putExtra("phone", phoneEditText.getText().toString().trim());
                        contactIntent.putExtra("address", addressEditText.getText().toString().trim());
                        startActivity(contactIntent);
                    }
                } else if (otherEditText.getText().toString().equals("")) {
                    // The blank check runs on the untrimmed text, so spaces alone count as input
                    // for every non-contact type.
                    otherEditText.requestFocus();
                    otherEditText.setError(codeLabel + " " + getString(R.string.alert_blank));
                    otherEditText.startAnimation(shake);
                    // show error message
                } else if (BarcodeFormat.QR_CODE.toString().equals(selectedCodeType) && ExtraKeys.ContentTypes.emailType.equals(selectedQrCodeType) && !otherEditText.getText().toString().equals("") && !isValidEmail(otherEditText.getText().toString().trim())) {
                    // Only QR EMAIL content is checked for format. The non-empty test before
                    // isValidEmail is always true here, because the blank case was caught above.
                    otherEditText.requestFocus();
                    otherEditText.setError(getString(R.string.alert_email));
                    otherEditText.startAnimation(shake);
                    // show error message
                } else {
                    // generate code
                    openDisplayActivity(otherEditText.getText().toString());
                }
            } else {
                // show alert
                Toast.makeText(getActivity(), R.string.alert_select_code, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
