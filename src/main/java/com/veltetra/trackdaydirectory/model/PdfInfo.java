/*
 * Describes one downloadable document from the catalogue and works out where its PDF lives on
 * local storage. The full constructor decodes the Base64 server path and preview URL and marks the
 * item as a zip when the decoded path ends in .zip. It then calls setIsDownloaded, which builds
 * the local path from the decoded path, the product id and the modified name, removes or renames
 * leftover files, and flags the item as downloaded if the PDF exists. The other members are plain
 * accessors, and the boolean flags start false until set.
 */
package com.veltetra.trackdaydirectory.model;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.util.ResponseParser;

import java.io.File;
import java.io.Serializable;

public class PdfInfo implements Serializable {

	private String productId;
	private String name;
	private String identifier;
	/**
	 * Starts false; setFree can turn it on but never back off.
	 */
	private boolean isFree = false;
	/**
	 * Empty by default, so getPdfFileServerPath returns an empty string rather than null when the
	 * full constructor was not used.
	 */
	private String pdfFilePath = "";
	/**
	 * Set by setIsDownloaded only when the PDF exists at path; otherwise it stays null unless set
	 * through its setter.
	 */
	private String absolutePath;
	private boolean isDownloaded = false;
	private boolean noImage = false;
	/**
	 * The initializer applies only to isDelete, so isZip starts null; getIsZip maps that null to
	 * false.
	 */
	private Boolean isZip, isDelete = false;
	private String zipPath;
	private String isLandscape;
	private boolean isPreviewed = false;
	private String previewURL;
	/**
	 * Package-private; setIsDownloaded sets it to the expected local PDF location whether or not a
	 * file is there.
	 */
	String path;
	private boolean isEncrypted = false;

	public void setProductId(String prodId) {
		productId = prodId;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String imageString;
	private String modifiedDate;
	private String price;
	private String pdfTimestamp;
	private String imageTimeStamp;
	private String pdfDescription;
	private String isNew;
	private String previewPath;
	private String previewTimestamp;
	private String pdfThumbImage;
	private String isPreviewAvailable;
	private String thumbImageName;
	private String modifiedNameForPdfPath;

	// Ignores its arguments; all fields keep their defaults.
	public PdfInfo(String productId, String name, String identifier,
			String modifiedDate, String pdfFilePath, String price,
			String isLandscape, String pdfTimestamp, String imageTimestamp,
			String pdfDescription, String isNew, String previewPath,
			String previewTimestamp, String pdfThumbImage, String previewURL,
			String isPreviewAvailable, String thumbImageName,
			String isSubscribeOnly, String category, String issueDate,
			String webFeedUrls, String contentType, String videoFeedURL) {

	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public PdfInfo(String productId, String name, String identifier,
			String modifiedDate, String pdfFilePath, String price,
			String isLandscape, String pdfTimestamp, String imageTimestamp,
			String pdfDescription, String isNew, String previewPath,
			String previewTimestamp, String pdfThumbImage, String previewURL,
			String isPreviewAvailable, String thumbImageName,
			String isSubscribeOnly, String category, String issueDate,
			String webFeedUrls, String contentType, String videoFeedURL,
			String webAndVideoFeedImageName, String modifiedNameForPdfPath,
			String isSpecialFlag) {
		super();
		this.productId = productId;
		this.name = name;
		this.identifier = identifier;
		setFree(identifier);
		// The decoded path must be in place before the zip check and setIsDownloaded, because both
		// read it through getPdfFileServerPath.
		setPdfFilePath(pdfFilePath);
		// Case-sensitive suffix test on the decoded path: a/b/issue12.zip gives true, while
		// issue12.ZIP or issue12.pdf give false.
		if (getPdfFileServerPath().endsWith(".zip")) {
			isZip = true;
		} else
			isZip = false;
		// Must be assigned before setIsDownloaded, because the non-zip local path is built from it
		// together with productId and name, which are set above; if it were still null, string
		// concatenation would put the text null into the path.
		this.modifiedNameForPdfPath = modifiedNameForPdfPath;
		setIsDownloaded();
		this.modifiedDate = modifiedDate;
		setPrice(price);
		setIsLandscape(isLandscape);
		this.pdfTimestamp = pdfTimestamp;
		this.imageTimeStamp = imageTimestamp;
		this.pdfDescription = pdfDescription;
		this.isNew = isNew;
		this.previewPath = previewPath;
		this.previewTimestamp = previewTimestamp;
		this.pdfThumbImage = pdfThumbImage;
		this.isPreviewAvailable = isPreviewAvailable;
		// Decoded from Base64 like the file path, so the stored preview URL is plain text.
		setPreviewURL(previewURL);
		this.thumbImageName = thumbImageName;
		this.isSubscribeOnly = isSubscribeOnly;
		this.category = category;
		this.issueDate = issueDate;
		this.videoFeedURL = videoFeedURL;
		this.webAndVideoFeedImageName = webAndVideoFeedImageName;
		this.contentType = contentType;
		this.webFeedUrls = webFeedUrls;
		this.isSpecialFlag = isSpecialFlag;
	}

	public String getIsSpecialFlag() {
		return isSpecialFlag;
	}

	public void setIsSpecialFlag(String isSpecialFlag) {
		this.isSpecialFlag = isSpecialFlag;
	}

	public String getWebAndVideoFeedImageName() {
		return webAndVideoFeedImageName;
	}

	public void setWebAndVideoFeedImageName(String webAndVideoFeedImageName) {
		this.webAndVideoFeedImageName = webAndVideoFeedImageName;
	}

	public String getWebFeedUrls() {
		return webFeedUrls;
	}

	public void setWebFeedUrls(String webFeedUrls) {
		this.webFeedUrls = webFeedUrls;
	}

	public String getVideoFeedURL() {
		return videoFeedURL;
	}

	public void setVideoFeedURL(String videoFeedURL) {
		this.videoFeedURL = videoFeedURL;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	private String category;
	private String isSubscribeOnly;

	private String videoFeedURL;
	private String webAndVideoFeedImageName;
	private String contentType;
	private String webFeedUrls;
	private String isSpecialFlag;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIsSubscribeOnly() {
		return isSubscribeOnly;
	}

	public void setIsSubscribeOnly(String isSubscribeOnly) {
		this.isSubscribeOnly = isSubscribeOnly;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	/**
	 * Unboxes the Boolean field, so after setIsDelete(null) this call throws NullPointerException;
	 * getIsDelete returns the Boolean itself.
	 */
	public boolean isDeleted() {
		return isDelete;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getThumbImageName() {
		return thumbImageName;
	}

	public void setThumbImageName(String thumbImageName) {
		this.thumbImageName = thumbImageName;
	}

	/**
	 * Returns the stored String as given, not a boolean.
	 */
	public String isPreviewAvailable() {
		return isPreviewAvailable;
	}

	public void setPreviewAvailable(String isPreviewAvailable) {
		this.isPreviewAvailable = isPreviewAvailable;
	}

	public String getPreviewURL() {
		return previewURL;
	}

	/**
	 * Expects Base64 text and stores the decoded result, converted with the platform default
	 * charset; android.util.Base64 throws IllegalArgumentException on malformed input. Passing
	 * getPreviewURL's result back in would decode it a second time.
	 */
	public void setPreviewURL(String previewURL) {
		byte[] pathBytePath = Base64.decode(previewURL, Base64.DEFAULT);
		this.previewURL = new String(pathBytePath);
	}

	public boolean isPreviewed() {
		return isPreviewed;
	}

	public void setPreviewed(boolean isPreviewed) {
		this.isPreviewed = isPreviewed;
	}

	public String getPreviewTimestamp() {
		return previewTimestamp;
	}

	public void setPreviewTimestamp(String previewTimestamp) {
		this.previewTimestamp = previewTimestamp;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getPdfDescription() {
		return pdfDescription;
	}

	public void setPdfDescription(String pdfDescription) {
		this.pdfDescription = pdfDescription;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	/**
	 * Leaves every field at its default: nothing is decoded and setIsDownloaded does not run, so
	 * path, zipPath and isDownloaded stay unset until their setters are called.
	 */
	public PdfInfo() {
		super();
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	/**
	 * Reports false when isZip was never assigned, as with the no-argument constructor.
	 */
	public Boolean getIsZip() {
		return isZip == null ? false : isZip;
	}

	public void setIsZip(Boolean isZip) {
		this.isZip = isZip;
	}

	public String getImageTimeStamp() {
		return imageTimeStamp;
	}

	public void setImageTimeStamp(String imageTimeStamp) {
		this.imageTimeStamp = imageTimeStamp;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getPdfTimestamp() {
		return pdfTimestamp;
	}

	public void setPdfTimestamp(String pdfTimestamp) {
		this.pdfTimestamp = pdfTimestamp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsLandscape() {
		return isLandscape;
	}

	public void setIsLandscape(String isLandscape) {
		this.isLandscape = isLandscape;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imgString) {
		this.imageString = imgString;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	/**
	 * Recomputes path and zipPath from the decoded server path and may change storage: for a
	 * non-zip item it deletes an unpacked folder with the same base name and renames a PDF saved
	 * under name plus productId. It can only set isDownloaded to true; if the file is absent, the
	 * previous value stays.
	 */
	public void setIsDownloaded() {
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();

		String[] pathServer = getPdfFileServerPath().split("/");
		// Takes the last path segment and strips its final extension: a/b/issue12.zip gives
		// issue12, a name without a dot is kept whole, and an empty path gives an empty name.
		String fileName = pathServer[pathServer.length - 1].replaceFirst(
				"[.][^.]+$", "");

		if (getIsZip()) {
			// A zip item is expected to be unpacked into a folder named after the archive, holding
			// a PDF with the same base name, such as .../pdf/issue12/issue12.pdf; zipPath is that
			// folder.
			path = extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43"
					+ "/pdf/" + fileName + "/" + fileName + ".pdf";
			zipPath = extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43"
					+ "/pdf/" + fileName;

		} else {

			// A non-zip item has no unpacked folder, so any folder left under the same base name
			// is handed to ResponseParser.deleteDirectory.
			File f = new File(extStorageDirectory + "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43"
					+ "/pdf/" + fileName);

			if (f.exists())
				ResponseParser.deleteDirectory(f);

			// A non-zip PDF lives directly under Constants.PDF_LOCAL_PATH, named
			// modifiedNameForPdfPath followed by productId; zipPath is set equal to path, so
			// reading either gives the same file.
			path = Constants.PDF_LOCAL_PATH + modifiedNameForPdfPath
					+ productId + ".pdf";
			zipPath = path;

			// Check if the file downloaded from previous version of app and
			// real file name is different from localy saved file name.
			String pathOriginal = Constants.PDF_LOCAL_PATH + name + productId
					+ ".pdf";

			// A file under the unmodified name is moved to path; a failed rename is only logged,
			// and the existence check below then reflects whatever file is at path.
			File pdfFile = new File(pathOriginal);
			// rename file locally with modified file name.
			if (pdfFile.exists()) {

				File pdfFile2 = new File(path);
				Boolean isRenameSuccessful = pdfFile.renameTo(pdfFile2);
				if (isRenameSuccessful) {
					Log.i("\n file name downloaded from previous version : rename successfully in latest version ",
							"file name = " + pathOriginal);
					CustomPDFViewerActivity.LOG
							.debug("file name downloaded from previous version : rename successfully in latest version file name = "
									+ pathOriginal);
				} else {
					Log.i("\n FAIL TO Rename File = file name downloaded from previous version : rename successfully in latest version ",
							"file name = " + pathOriginal);
					CustomPDFViewerActivity.LOG
							.debug("FAIL TO Rename File = file name downloaded from previous version : rename successfully in latest version file name = "
									+ pathOriginal);
				}

			}

		}
		File pdfFile = new File(path);
		Log.e("File path to save ::: ",
				path + " ::::: File exists ::: " + pdfFile.exists());
		CustomPDFViewerActivity.LOG.debug("\nFile path to save ::: ", path
				+ " ::::: File exists ::: " + pdfFile.exists());
		// Existence at path decides the outcome: when the file is found, absolutePath is set and
		// the flag becomes true; otherwise nothing changes.
		if (pdfFile.exists()) {
			absolutePath = pdfFile.getAbsolutePath();
			isDownloaded = true;

		}
	}

	/**
	 * Sets the flag directly, without checking storage.
	 */
	public void setIsDownloaded(boolean isDownloaded) {

		this.isDownloaded = isDownloaded;
	}

	public boolean isFree() {
		return isFree;
	}

	/**
	 * A null, empty or "0" identifier sets isFree to true; any other identifier leaves the current
	 * value, so a later call with a paid identifier does not clear an earlier free mark.
	 */
	public void setFree(String identifier) {
		if (identifier == null || identifier.equals("")
				|| identifier.equals("0"))
			this.isFree = true;
	}

	public String getPdfFileServerPath() {
		return pdfFilePath;
	}

	public void setPdfFilePath(String pdfFilePath) {
		// Decodes the Base64 argument and stores plain text, so feeding getPdfFileServerPath's
		// result back in decodes it twice. isZip, path and zipPath are not recomputed here, so
		// after changing the path, call setIsDownloaded again.
		byte[] pathBytePath = Base64.decode(pdfFilePath, Base64.DEFAULT);
		this.pdfFilePath = new String(pathBytePath);
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public boolean isNoImage() {
		return noImage;
	}

	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPdfThumbImage() {
		return pdfThumbImage;
	}

	public void setPdfThumbImage(String pdfThumbImage) {
		this.pdfThumbImage = pdfThumbImage;
	}

	public String getIssueDate() {
		return issueDate;
	}

	private String issueDate;

	public String getModifiedNameForPdfPath() {
		return modifiedNameForPdfPath;
	}

	public void setModifiedNameForPdfPath(String modifiedNameForPdfPath) {
		this.modifiedNameForPdfPath = modifiedNameForPdfPath;
	}

	@Override
	public String toString() {
		// Starts with the class's simple name joined directly to the label. It includes the
		// decoded pdfFilePath but leaves out name, price, the local paths and the boolean flags.
		return this.getClass().getSimpleName() + "Selected Product Id :"
				+ productId + " // identifier : " + identifier
				+ " // pdfFilePath : " + pdfFilePath
				+ " // modifiedNameForPdfPath : " + modifiedNameForPdfPath
				+ " // modifiedDate : " + modifiedDate + " // pdfTimestamp : "
				+ pdfTimestamp + " // pdfDescription : " + pdfDescription
				+ " // previewPath : " + previewPath + " // previewTimestamp : "
				+ previewTimestamp + " // pdfThumbImage : " + pdfThumbImage
				+ " // isPreviewAvailable : " + isPreviewAvailable
				+ " // isSubscribeOnly : " + isSubscribeOnly + " // category : "
				+ category + " // issueDate : " + issueDate
				+ " // webAndVideoFeedImageName : " + webAndVideoFeedImageName
				+ " // contentType : " + contentType + " // webFeedUrls : "
				+ webFeedUrls;
	}

}
