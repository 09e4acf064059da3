/*
 * Decodes a barcode from a picture the user chooses. A tap on the toolbar's ibLRight1 button or on
 * the image view launches the system image picker. onActivityResult then reads the chosen image
 * through the content resolver, shows it, and runs this fragment's own BarcodeDetector over it as
 * a single Frame. The first barcode found goes as the Parcelable "result" extra to
 * DisplayMessageActivity, which handles it exactly like a camera scan. A missing barcode or an
 * unreadable image ends in a toast.
 */
package com.ralvilix.qrbarcodeScanner.pro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.qrbarcodeScanner.pro.DisplayMessageActivity;
import com.ralvilix.qrbarcodeScanner.pro.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scans a picture: the user picks an image, which is shown and decoded with the same detector as
 * the camera scan. A barcode opens the result screen.
 */
public class GalleryFragment extends Fragment implements View.OnClickListener {
    /**
     * Ties the picker's reply to this request. Replies carrying any other code are ignored in
     * onActivityResult.
     */
    private final int pickImageRequest = 105;
    private ImageView imageView;
    private BarcodeDetector barcodeDetector;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // The pick button lives in the host activity's toolbar, like the other fragments' buttons.
        getActivity().findViewById(R.id.tool_bar).findViewById(R.id.ibLRight1).setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        imageView.setOnClickListener(this);
        // No format is restricted on the builder, and the detector is rebuilt every time the view
        // is created.
        barcodeDetector = new BarcodeDetector.Builder(getActivity()).build();
        return view;
    }

    /**
     * Both listeners share this handler and the clicked view is not checked, so either click opens
     * the picker.
     */
    @Override
    public void onClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickImageRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a reply to another request or missing data returns silently, without
        // the toast.
        if (resultCode != Activity.RESULT_OK || requestCode != pickImageRequest || data == null) {
            return;
        }
        // Stays null if the stream cannot be read or the image cannot be decoded; detection is
        // then skipped and the toast is shown.
        Bitmap bitmap = null;
        try {
            InputStream stream = getActivity().getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty default lets the size check below run even when no bitmap was decoded.
        SparseArray<Barcode> barcodes = new SparseArray<>();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            barcodes = barcodeDetector.detect(new Frame.Builder().setBitmap(bitmap).build());
        }
        if (barcodes.size() > 0) {
            // With several codes in one picture, only the entry at index 0, the one with the
            // lowest key, reaches the result screen.
            startActivity(new Intent(getActivity(), DisplayMessageActivity.class).putExtra("result", barcodes.valueAt(0)));
        } else {
            Toast.makeText(getActivity(), R.string.no_code_found, Toast.LENGTH_SHORT).show();
        }
    }
}
