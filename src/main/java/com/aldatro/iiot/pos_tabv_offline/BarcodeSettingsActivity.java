/*
 * Lets the user pick a label design for barcode printing: either a custom PRN file from device
 * storage, or one of the formats listed in a remote JSON catalogue. onCreate wires the views, then
 * setupViews fills them from shared preferences and the static AppData fields, previews any stored
 * custom file and starts the catalogue download. Tapping a catalogue entry downloads its PRN text
 * through PRNFile and, when the entry has an image, saves that image on a worker thread before the
 * preview refreshes. AppData and shared preferences change only when Save copies the on-screen
 * values and the chosen design name into both.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.adapter.PrnListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.helper.PRNFile;
import com.aldatro.iiot.http.VolleyHelper;
import com.aldatro.iiot.interfaces.ListItemClickListener;
import com.aldatro.iiot.model.PRNModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own catalogue adapter, so onClick below receives each
 * tapped PRNModel.
 */
public class BarcodeSettingsActivity extends AppCompatActivity implements ListItemClickListener<PRNModel> {

	RelativeLayout prnLayout;
	RecyclerView formatsList;
	MySharedPrefs sharedPrefs;
	PrnListAdapter prnListAdapter;
	EditText prnPathText,shopName;
	/**
	 * Holds the name of the chosen catalogue design. It starts from the stored value and is
	 * replaced by onClick, but it is persisted only when savePreferences runs.
	 */
	String defaultDesign = "";
	TextView prnPreviewText,selectedPRN;
	ProgressBar progressBar;
	SoundUtils soundUtils;
	Button saveButton;
	ImageButton browsePRNButton;
	LabeledSwitch isCustomDesign;
	LinearLayout listLayout;
	ImageView prnPreviewImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: views must be found before listeners attach to them, and setupViews
		// runs last so that preferences and the adapter find every view in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_settings);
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
		setTitle("Barcode Settings");
		shopName = findViewById(R.id.shopName);
		isCustomDesign = findViewById(R.id.isCustomDesign);
		prnPreviewText = findViewById(R.id.prnPreview);
		formatsList = findViewById(R.id.formatsList);
		prnPreviewImage = findViewById(R.id.prnPreviewImage);
		listLayout = findViewById(R.id.listLayout);
		prnLayout = findViewById(R.id.prnLayout);
		selectedPRN = findViewById(R.id.selectedPRN);
		progressBar = findViewById(R.id.progressBar);
		prnPathText = findViewById(R.id.prnPathText);
		browsePRNButton = findViewById(R.id.prnBrowseButton);
		saveButton = findViewById(R.id.saveButton);
	}
	
	private void listeners () {
		
		browsePRNButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When storage is readable the picker opens straight away; otherwise permission is
				// requested, and onRequestPermissionsResult opens the picker once it is granted.
				if(GeneralUtils.isStorageReadable(BarcodeSettingsActivity.this)){
					openFileManager();
				}else{
					requestStoragePermission();
				}
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePreferences();
			}
		});
		
		isCustomDesign.setOnToggledListener(new OnToggledListener() {
			@Override
			public void onSwitched(ToggleableView toggleableView, boolean isOn) {
				// Only panel visibility changes here; the custom-design choice is stored when Save
				// is pressed.
				if(isOn){
					browsePRNButton.setEnabled(true);
					prnLayout.setVisibility(View.VISIBLE);
					prnPreviewText.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}else{
					browsePRNButton.setEnabled(false);
					prnLayout.setVisibility(View.GONE);
					prnPreviewText.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	private void setupViews () {
		prnPathText.setText(sharedPrefs.getString("customPRNPath", ""));
		shopName.setText(sharedPrefs.getString("shopName", ""));
		isCustomDesign.setOn(sharedPrefs.getBoolean("isCustomDesign"));
		defaultDesign = sharedPrefs.getString("defaultDesign","");
		prnListAdapter = new PrnListAdapter(this,this);
		formatsList.setAdapter(prnListAdapter);
		formatsList.setLayoutManager(new GridLayoutManager(this,
				getResources().getInteger(R.integer.prn_list_columns)));
		// The starting panel follows the static AppData flag, not the switch state just read from
		// preferences; later flips go through the toggle listener.
		if(AppData.isCustomDesign){
			browsePRNButton.setEnabled(true);
			prnPreviewText.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			prnLayout.setVisibility(View.VISIBLE);
		}else{
			browsePRNButton.setEnabled(false);
			prnPreviewText.setVisibility(View.GONE);
			selectedPRN.setText(defaultDesign);
			listLayout.setVisibility(View.VISIBLE);
			prnLayout.setVisibility(View.GONE);
		}

		// A stored custom path is read right away so its text shows in the preview.
		if(!AppData.customPRNPath.isEmpty()) loadPRNFromStorage(AppData.customPRNPath);
		
		if(!AppData.defaultLabelDesign.isEmpty()){
			loadLabelSample(AppData.defaultLabelDesign);
		}else{
			selectedPRN.setText("No PRN was selected");
		}
		
		loadPRNList();
	}

	/**
	 * A null bitmap keeps whichever image was shown before, while the label text is always
	 * replaced.
	 */
	private void loadLabelSample(String prnName) {
		Bitmap bm = PRNFile.getPRNImage(this);
		if(bm != null)
		prnPreviewImage.setImageBitmap(bm);
		this.selectedPRN.setText(prnName);
	}

	/**
	 * The design name is taken from defaultDesign, so picking an entry without saving leaves
	 * AppData and preferences on the old name, even though PRNFile already holds the new data.
	 */
	public void savePreferences () {
		AppData.customPRNPath = prnPathText.getText().toString().trim();
		AppData.shopName = shopName.getText().toString().trim();
		AppData.isCustomDesign = isCustomDesign.isOn();
		AppData.defaultLabelDesign = defaultDesign;
		sharedPrefs.putString("customPRNPath", AppData.customPRNPath);
		sharedPrefs.putString("shopName", AppData.shopName);
		sharedPrefs.putString("defaultDesign", AppData.defaultLabelDesign);
		sharedPrefs.putBoolean("isCustomDesign", AppData.isCustomDesign);
		AlertUtils.showSuccessSnackBar(saveButton,"Saved");
	}
	
	/**
	 * Runs asynchronously on the Volley queue, and each callback hides the progress bar. A
	 * response that does not parse hands an empty list to the adapter.
	 */
	public void loadPRNList () {
		progressBar.setVisibility(View.VISIBLE);
		JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.GET,
				"https://app.vendor.example/minipos/prn_files/prn_files.json",
				(JSONObject) null, response -> {
					progressBar.setVisibility(View.GONE);
					LogUtils.d(response.toString());
					List<PRNModel> prnList = getPRNModels(response);
					prnListAdapter.setPrnList(prnList);
				}, error -> {
					progressBar.setVisibility(View.GONE);
					LogUtils.e(error.fillInStackTrace());
					AlertUtils.showErrorSnackBar(saveButton, "Unable to load PRN formats");
				});
		VolleyHelper.getInstance(this).addToRequestQueue(objReq);
	}
	
	/**
	 * A failed read leaves the preview text unchanged and shows a message chosen from the
	 * exception text.
	 */
	public void loadPRNFromStorage (String filePath) {
		// error stays null only when the read succeeds, and that decides below whether the preview
		// or the snackbar is updated.
		String data="";
		String error=null;
		try {
			data = GeneralUtils.getStringFromPath(filePath);
		}catch (Exception e){
			if(e.toString().contains("Permission denied")){
				error = "Unable to access storage. Permission denied!";
			}else if(e.toString().contains("No such file")){
				error = "File not found";
			}else{
				error = "Error reading PRN file";
			}
		}if(error == null)
		prnPreviewText.setText(data);
		else AlertUtils.showErrorSnackBar(saveButton, error);
	}
	
	public void requestStoragePermission () {
		// Request code 30 is the value onRequestPermissionsResult checks for.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				             30);
	}
	
	public void openFileManager () {
		// Any MIME type is offered, and the chooser result returns to onActivityResult under
		// request code 10.
		Intent intent = new Intent();
		intent.setType("*/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select File "),
				               10);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 10 && data != null){
			String path = GeneralUtils.getPath(this,data.getData());
			// A null path from getPath leaves the text field and preview unchanged.
			if(path != null){
				prnPathText.setText(path);
				loadPRNFromStorage(path);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 30){
			// An empty result array counts as a refusal. Only the first entry is checked because a
			// single permission was requested.
			if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED){
				openFileManager();
			}else {
				soundUtils.playAccessDenied();
				AlertUtils.showErrorSnackBar(saveButton,"Unable to access storage. Permission denied!");
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds models from the prn_files array. A missing key or a malformed entry throws, the
	 * exception is swallowed, and the list keeps only the entries parsed before it; for example,
	 * if the third of five entries lacks prn_text_url, two models are returned.
	 */
	private List<PRNModel> getPRNModels(JSONObject response) {
		List<PRNModel> prnList = new ArrayList<>();
		if(response == null) return prnList;
		try{
			JSONArray jsonArray = response.getJSONArray("prn_files");
			for(int i = 0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				PRNModel prnModel = new PRNModel();
				prnModel.setPrnName(jsonObject.getString("prn_name"));
				prnModel.setPrnImageUrl(jsonObject.getString("prn_image_url"));
				prnModel.setPrnTextUrl(jsonObject.getString("prn_text_url"));
				prnList.add(prnModel);
			}
		}catch (Exception ignored){}
		return prnList;
	}
	
	private void savePRNImage(Drawable drawable) {
		progressBar.setVisibility(View.VISIBLE);
		// The bitmap is written off the UI thread, and both outcomes post back through
		// runOnUiThread so views are touched only on the UI thread. A drawable that is not a
		// BitmapDrawable fails the cast and takes the failure path, which hides the progress bar
		// without refreshing the preview.
		new Thread(() -> {
			try {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				PRNFile.savePRNImage(this, bitmap);
				runOnUiThread(() -> {
					loadLabelSample(defaultDesign);
					progressBar.setVisibility(View.GONE);
				});
			}catch (Exception e){
				runOnUiThread(() -> progressBar.setVisibility(View.GONE));
			}
		}).start();
	}
	
	@Override
	public void onClick(PRNModel prnModel) {
		// Downloads the tapped design's PRN text, records its name in defaultDesign and writes the
		// text through PRNFile. If the entry carries a drawable, savePRNImage stores it and
		// refreshes the preview afterwards; otherwise the preview refreshes at once.
		StringRequest request = new StringRequest(Request.Method.GET, prnModel.getPrnTextUrl(),
				response -> {
					if(response != null) {
						defaultDesign = prnModel.getPrnName();
						PRNFile.writePRNData(this,response);
						if(prnModel.getDrawable() != null){
							savePRNImage(prnModel.getDrawable());
						}else{
							loadLabelSample(defaultDesign);
						}
					}else{
						AlertUtils.showToast(this, "Prn data not found!");
					}
		}, error -> AlertUtils.showErrorSnackBar(saveButton, error.getMessage()));
		VolleyHelper.getInstance(this).addToRequestQueue(request);
	}
	
}
