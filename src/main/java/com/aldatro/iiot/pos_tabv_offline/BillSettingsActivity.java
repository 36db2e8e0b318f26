/*
 * Edits the receipt printing options: printer paper width, bill prefix, header and footer lines,
 * paper feed amounts for bills and KOT, and switches for which sections print. setupViews fills
 * every view from shared preferences after the listeners are attached. Nothing changes outside
 * this screen until Save, when savePreferences copies each value into the static AppData fields
 * and writes the same values back under the keys setupViews reads. The width is kept in
 * selectedPrinterWidth, which the radio group's listener keeps in step with the checked button.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.Objects;

public class BillSettingsActivity extends AppCompatActivity {
	
	EditText billPrefix,headerText1,headerText2,footerText1,footerText2,
			feedBeforePrint,feedAfterPrint,feedBeforePrintKOT,feedAfterPrintKOT;
	CheckBox printHeader1,printHeader2,printFooter1,printFooter2;
	LabeledSwitch printLogo,printOrganizationDetails,printCustomerDetails,printAmountWords,
			printQRCode,printGSTSummary,printBillType,printTAXColumn,
			printInvoice,printToken,printKOT,cashReception;
	SoundUtils soundUtils;
	MySharedPrefs sharedPrefs;
	Button saveButton;
	RadioGroup widthGroup;
	RadioButton width2Inch,width3Inch,width4Inch,selectedWidth;
	/**
	 * Holds the text of the checked width button, which is the value stored. It starts at the same
	 * "3 Inch" default used when no width has been saved.
	 */
	String selectedPrinterWidth = "3 Inch";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listeners runs before setupViews, so checking the stored width button during setup also
		// fires the width listener, which sets selectedPrinterWidth again from that button's text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_settings);
		initializeClasses();
		initializeViews();
		listeners();
		setupViews();
	}
	
	private void initializeClasses() {
		sharedPrefs = new MySharedPrefs(this);
		soundUtils = new SoundUtils(this);
	}
	
	private void initializeViews () {
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		setTitle("Bill Settings");
		saveButton = findViewById(R.id.saveButton);
		billPrefix = findViewById(R.id.billPrefix);
		headerText1 = findViewById(R.id.headerText1);
		headerText2 = findViewById(R.id.headerText2);
		footerText1 = findViewById(R.id.footerText1);
		footerText2 = findViewById(R.id.footerText2);
		feedBeforePrint = findViewById(R.id.feedBeforePrint);
		feedAfterPrint = findViewById(R.id.feedAfterPrint);
		feedBeforePrintKOT = findViewById(R.id.feedBeforePrintKOT);
		feedAfterPrintKOT = findViewById(R.id.feedAfterPrintKOT);
		printHeader1 = findViewById(R.id.printHeader1);
		printHeader2 = findViewById(R.id.printHeader2);
		printFooter1 = findViewById(R.id.printFooter1);
		printFooter2 = findViewById(R.id.printFooter2);
		widthGroup = findViewById(R.id.widthGroup);
		width2Inch = findViewById(R.id.width2Inch);
		width3Inch = findViewById(R.id.width3Inch);
		width4Inch = findViewById(R.id.width4Inch);
		printLogo = findViewById(R.id.printLogo);
		printOrganizationDetails = findViewById(R.id.printOrganizationDetails);
		printCustomerDetails = findViewById(R.id.printCustomerDetails);
		printAmountWords = findViewById(R.id.printAmountWords);
		printQRCode = findViewById(R.id.printQRCode);
		printGSTSummary = findViewById(R.id.printGSTSummary);
		printBillType = findViewById(R.id.printBillType);
		printTAXColumn = findViewById(R.id.printTaxColumn);
		printInvoice = findViewById(R.id.printInvoice);
		printToken = findViewById(R.id.printToken);
		printKOT = findViewById(R.id.printKOT);
		cashReception = findViewById(R.id.cashReception);
	}
	
	private void listeners () {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundUtils.playClick();
				savePreferences();
			}
		});
		
		widthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The stored value is the button's label text, so the labels must read exactly "2
				// Inch", "3 Inch" or "4 Inch" for setupViews to tick the right button on the next
				// visit.
				selectedWidth = findViewById(checkedId);
				selectedPrinterWidth = selectedWidth.getText().toString();
			}
		});
		
	}
	
	private void setupViews () {
		String selectedWidth = sharedPrefs.getString("defaultPrinterWidth","3 Inch");
		selectedPrinterWidth = selectedWidth;
		// A stored width that matches no case leaves every button unchecked, while
		// selectedPrinterWidth keeps the unmatched string and is saved again unchanged.
		switch (selectedWidth){
			case "2 Inch":
				width2Inch.setChecked(true); break;
			case "3 Inch":
				width3Inch.setChecked(true); break;
			case "4 Inch":
				width4Inch.setChecked(true); break;
		}
		// An exception stops the remaining fields from being filled, so views after the failing
		// line keep their layout defaults; the error is only logged.
		try {
			billPrefix.setText(sharedPrefs.getString("billPrefix"));
			headerText1.setText(sharedPrefs.getString("headerText1"));
			headerText2.setText(sharedPrefs.getString("headerText2"));
			footerText1.setText(sharedPrefs.getString("footerText1"));
			footerText2.setText(sharedPrefs.getString("footerText2"));
			// Feed amounts are kept as plain strings here and on save, and nothing checks that
			// they are numbers.
			feedBeforePrint.setText(sharedPrefs.getString("beforeFeed"));
			feedAfterPrint.setText(sharedPrefs.getString("afterFeed"));
			feedBeforePrintKOT.setText(sharedPrefs.getString("beforeFeedKot"));
			feedAfterPrintKOT.setText(sharedPrefs.getString("afterFeedKot"));
			printHeader1.setChecked(sharedPrefs.getBoolean("isPrintHeader1"));
			printHeader2.setChecked(sharedPrefs.getBoolean("isPrintHeader2"));
			printFooter1.setChecked(sharedPrefs.getBoolean("isPrintFooter1"));
			printFooter2.setChecked(sharedPrefs.getBoolean("isPrintFooter2"));
			printLogo.setOn(sharedPrefs.getBoolean("isPrintLogo"));
			printOrganizationDetails.setOn(sharedPrefs.getBoolean("isPrintOrganization"));
			printCustomerDetails.setOn(sharedPrefs.getBoolean("isPrintCustomerDetails"));
			printAmountWords.setOn(sharedPrefs.getBoolean("isPrintAmountWords"));
			printQRCode.setOn(sharedPrefs.getBoolean("isPrintQRCode"));
			printGSTSummary.setOn(sharedPrefs.getBoolean("isPrintGSTSummary"));
			// Bill type is the only switch given an explicit default of on for a key never saved;
			// the others rely on the one-argument getBoolean.
			printBillType.setOn(sharedPrefs.getBoolean("isPrintBillType",true));
			printTAXColumn.setOn(sharedPrefs.getBoolean("isPrintTaxColumn"));
			printInvoice.setOn(sharedPrefs.getBoolean("printInvoice"));
			printToken.setOn(sharedPrefs.getBoolean("printToken"));
			printKOT.setOn(sharedPrefs.getBoolean("printKOT"));
			cashReception.setOn(sharedPrefs.getBoolean("cashReception"));
		}catch (Exception e){
			LogUtils.e(e);
		}
	}
	
	private void savePreferences () {
		// AppData is updated first so the rest of the app sees the new values at once. Text fields
		// are trimmed, so "  INV " is stored as "INV".
		AppData.defaultPrinterWidth = selectedPrinterWidth;
		AppData.billPrefix = billPrefix.getText().toString().trim();
		AppData.headerText1 = headerText1.getText().toString().trim();
		AppData.headerText2 = headerText2.getText().toString().trim();
		AppData.footerText1 = footerText1.getText().toString().trim();
		AppData.footerText2 = footerText2.getText().toString().trim();
		AppData.beforeFeed = feedBeforePrint.getText().toString().trim();
		AppData.afterFeed = feedAfterPrint.getText().toString().trim();
		AppData.beforeFeedKot = feedBeforePrintKOT.getText().toString().trim();
		AppData.afterFeedKot = feedAfterPrintKOT.getText().toString().trim();
		AppData.isPrintHeader1 = printHeader1.isChecked();
		AppData.isPrintHeader2 = printHeader2.isChecked();
		AppData.isPrintFooter1 = printFooter1.isChecked();
		AppData.isPrintFooter2 = printFooter2.isChecked();
		AppData.isPrintLogo = printLogo.isOn();
		AppData.isPrintOrganization = printOrganizationDetails.isOn();
		AppData.isPrintCustomerDetails = printCustomerDetails.isOn();
		AppData.isPrintAmountWords = printAmountWords.isOn();
		AppData.isPrintQRCode = printQRCode.isOn();
		AppData.isPrintGSTSummary =printGSTSummary.isOn();
		AppData.isPrintBillType = printBillType.isOn();
		AppData.isPrintTaxColumn = printTAXColumn.isOn();
		AppData.printInvoice = printInvoice.isOn();
		AppData.printToken = printToken.isOn();
		AppData.printKOT = printKOT.isOn();
		AppData.cashReception = cashReception.isOn();

		// Each key must match the one setupViews reads; a key renamed in only one method would
		// make that setting come back empty or off on the next visit. Organization details, for
		// example, is stored as isPrintOrganization.
		sharedPrefs.putString("billPrefix",AppData.billPrefix);
		sharedPrefs.putString("defaultPrinterWidth", AppData.defaultPrinterWidth);
		sharedPrefs.putString("headerText1",AppData.headerText1);
		sharedPrefs.putString("headerText2",AppData.headerText2);
		sharedPrefs.putString("footerText1",AppData.footerText1);
		sharedPrefs.putString("footerText2",AppData.footerText2);
		sharedPrefs.putString("beforeFeed",AppData.beforeFeed);
		sharedPrefs.putString("afterFeed",AppData.afterFeed);
		sharedPrefs.putString("beforeFeedKot",AppData.beforeFeedKot);
		sharedPrefs.putString("afterFeedKot",AppData.afterFeedKot);
		sharedPrefs.putBoolean("isPrintHeader1",AppData.isPrintHeader1);
		sharedPrefs.putBoolean("isPrintHeader2", AppData.isPrintHeader2);
		sharedPrefs.putBoolean("isPrintFooter1",AppData.isPrintFooter1);
		sharedPrefs.putBoolean("isPrintFooter2",AppData.isPrintFooter2);
		sharedPrefs.putBoolean("isPrintLogo",AppData.isPrintLogo);
		sharedPrefs.putBoolean("isPrintOrganization",AppData.isPrintOrganization);
		sharedPrefs.putBoolean("isPrintCustomerDetails",AppData.isPrintCustomerDetails);
		sharedPrefs.putBoolean("isPrintAmountWords", AppData.isPrintAmountWords);
		sharedPrefs.putBoolean("isPrintQRCode",AppData.isPrintQRCode);
		sharedPrefs.putBoolean("isPrintGSTSummary",AppData.isPrintGSTSummary);
		sharedPrefs.putBoolean("isPrintBillType",AppData.isPrintBillType);
		sharedPrefs.putBoolean("isPrintTaxColumn",AppData.isPrintTaxColumn);
		sharedPrefs.putBoolean("printInvoice",AppData.printInvoice);
		sharedPrefs.putBoolean("printToken",AppData.printToken);
		sharedPrefs.putBoolean("printKOT",AppData.printKOT);
		sharedPrefs.putBoolean("cashReception",AppData.cashReception);
		AlertUtils.showSuccessSnackBar(saveButton,"Saved");
	}
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The action bar up arrow enabled in initializeViews behaves like the back button, and
		// other items fall through to the default handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
