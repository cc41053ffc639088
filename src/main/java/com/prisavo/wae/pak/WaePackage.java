/*
 * Keeps a versioned copy of a content package in app storage, under a directory named from the MD5
 * of the config URL. The constructor restores the installed version and app name from two small
 * text files in that directory. update() unpacks an archive bundled in assets when nothing is
 * installed; otherwise it downloads an XML config, compares its version and, if needed, downloads
 * and unzips the package into a directory named after that version. It then prunes older version
 * directories and records the new version. updateWithProgress and updateOnBg run update() on a
 * worker thread that reads and writes these same fields.
 */
package com.prisavo.wae.pak;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.prisavo.tools.MD5Util;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.file.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaePackage
{	
	/**
	 * Passed to ZipUtil.unzip on each extraction; updateWithProgress sets it to 0 for the length
	 * of its run.
	 */
	int unzip_sleep_ms = 100;
	String appName = "", rootPath;
	String currentVersion = "", currentVersionPath, appNamePath;
	/**
	 * Filled by loadConfig from the first string element of the downloaded config; an empty value
	 * means no config has been read yet.
	 */
	String updateVersion = "", updateConfigPath , updateUrl = "", updatePackagePath;
	String configUrl , localConfigUrl;
	Context context;
	boolean updateHasCanceled = false;
		
	public WaePackage( Context ctx, String tva_configUrl )
	{
		context = ctx;
		
		int configUrlStart = tva_configUrl.indexOf("|");
		if( configUrlStart > 0 ){
			configUrl = tva_configUrl.substring(0, configUrlStart);
			localConfigUrl = tva_configUrl.substring( configUrlStart+1 );
			log("tva_config=" + configUrl + ",local_config=" + localConfigUrl );
		}else
			configUrl = tva_configUrl;
		
		FileOperateUtil fo = FileOperateUtil.getFileOperateUtil( ctx );	
		// Only configUrl feeds the hash, so the fallback part never changes which storage
		// directory is used.
		rootPath = fo.getRootPath()+"/tva_" + MD5Util.getMD5Str( configUrl );
		File rootPathFile = new File(rootPath);
		if( ! rootPathFile.exists() )
			rootPathFile.mkdirs();
		currentVersionPath = rootPath + "/version";
		appNamePath = rootPath+"/name";
		updateConfigPath = rootPath + "/update_config.xml";
		updatePackagePath = rootPath + "/update.zip";
		
		try
		{
			// Whitespace is stripped from the stored version. If the directory for that version is
			// gone, the version is cleared so update() takes the bundled-archive path; a missing
			// version file also leaves it empty.
			currentVersion = FileUtils.readFileToString( new File( currentVersionPath ) ).replaceAll("\\s+","");
			if( !currentVersion.equals("") )
			{
				File htmlPathFile = new File(rootPath+"/"+currentVersion);
				if( !htmlPathFile.exists() )
					currentVersion = "";
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{	
			e.printStackTrace();
		}
		
		try
		{
			appName = FileUtils.readFileToString( new File( appNamePath ) ).replaceAll("\\s+","");
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{	
			e.printStackTrace();
		}
		
		log("package version is: " + currentVersion);
	}
	
	public void log(String mesg)
	{
		Log.d( "wae_pak", mesg );
	}
	
	public boolean downloadFileTo( String urlPath, String toPath )
	{
		log("download " + urlPath + " \n\t\t save to " + toPath );
		FileOutputStream fouts = null;
		URL url;
		InputStream inputStream = null;
		try
		{
			// Asset URLs are read from the APK's assets. Other URLs are fetched by GET with a 10 s
			// connect timeout, and any status other than 200 leaves inputStream null, so the
			// method returns false.
			if( urlPath.startsWith("file:///android_asset/") )
			{
				String assetPath = urlPath.substring("file:///android_asset/".length());
				inputStream = context.getAssets().open(assetPath);
			}else
			{
				url = new URL( urlPath );
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
				urlConnection.setConnectTimeout(10000);  
				urlConnection.setRequestMethod("GET");  
				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					inputStream = urlConnection.getInputStream();
			}
			
			if( inputStream != null )
			{				
				File download_to = new File( toPath );
				if( download_to.exists() )
					download_to.delete();
				fouts = new FileOutputStream( download_to );
				IOUtils.copy( inputStream , fouts );

				// Returns only after the full copy; both streams are still closed by the finally
				// block.
				return true;
			}
						
		} catch (IOException e)
		{
			// a failed download is reported through the return value only
		} finally {
			try
			{
				if( inputStream != null )
					inputStream.close();
				if( fouts != null )
					fouts.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean loadConfig( String configXml_path )
	{
		XmlPullParser parser = Xml.newPullParser();  
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( configXml_path );  
			parser.setInput(fis, "UTF-8");
			
			int eventType = parser.getEventType();
	        while (true) {
	           switch (eventType){
	           case XmlPullParser.START_TAG:
	                if (parser.getName().equals("string")) {
	                		updateVersion = parser.getAttributeValue(null , "version");
	                		updateUrl = parser.getAttributeValue(null , "url");
	                		appName = parser.getAttributeValue(null , "name");
	                		return true;
	                }
	               break;
	           }
	            
	           // Checked after the switch so the loop ends instead of calling next() past the end
	           // of the document.
	           if ( eventType == XmlPullParser.END_DOCUMENT) break;
	           
	           eventType = parser.next(); 
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if( fis != null )
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public boolean downloadConfig()
	{
		boolean tvaOk = downloadFileTo( configUrl , updateConfigPath );		
		// The local source is tried only when the remote download failed and a fallback exists;
		// both write to the same file, so loadConfig reads whichever succeeded.
		if( ! ( tvaOk || ( localConfigUrl != null && downloadFileTo( localConfigUrl , updateConfigPath) ))  )
			return false;
		
		if( loadConfig( updateConfigPath ) )
		{
			log( "download config sucess!" );
			return true;
		}
		return false;
	}
	
	private boolean UnZipFileTo( String zipFilename, String extractPath )
	{
		log( zipFilename + " UnZipFileTo " + extractPath );
		return ZipUtil.unzip( zipFilename, extractPath, unzip_sleep_ms );
	}
	
	public boolean downloadPackage()
	{				
		// The empty version and URL checks are skipped only when an installed version already
		// equals the update version.
		if( !(!currentVersion.equals("") && currentVersion.equals(updateVersion)) ){
			if( updateVersion.equals("") ){
				log("update version is empty!");
				return false;
			}
			
			if( updateUrl.equals("") ){
				log("update url is empty!");			
				return false;
			}
		}
		
		File updateZipFile = new File( updatePackagePath );
		if( updateZipFile.exists() )
			updateZipFile.delete();
		
		if( ! downloadFileTo( updateUrl, updatePackagePath ) )
		{
			log("download file failed: " + updateUrl);
			if( updateZipFile.exists() )
				updateZipFile.delete();
		}else
		{
			// Extracts into rootPath/updateVersion. The downloaded zip is removed whether
			// extraction succeeds or fails.
			if( !UnZipFileTo( updatePackagePath, rootPath+"/"+updateVersion ) )
			{
				log("unzip file failed: " + updateUrl);
				if( updateZipFile.exists() )
					updateZipFile.delete();
			}else
			{		
				if( updateZipFile.exists() )
					updateZipFile.delete();
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes every subdirectory of the root except those named currentVersion or updateVersion;
	 * plain files such as version, name and update_config.xml are left alone.
	 */
	void deleteUselessRes()
	{
		File rootFile = new File(rootPath);
		File[] files = rootFile.listFiles();
		if( files == null )
		{
			log(" deleteUselessRes listFiles is null " );
			return;
		}
		log(" deleteUselessRes " );
		for (File f : files) 
		{
			if( f.isDirectory() )
			{
				if( ! f.getName().equals(currentVersion) && ! f.getName().equals( updateVersion ) ){
					try {
						FileUtils.deleteDirectory(f);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    }
	}
	
	public boolean updateByLocal()
	{
		// The bundled archive must be an asset named MD5(configUrl)+".zip"; if it is absent, open
		// throws and the method returns false.
		String zipFilename = MD5Util.getMD5Str( configUrl )+".zip";
		Log.d("wae package", "local zip file name : "+zipFilename);
		InputStream zin;
		try {
				zin = context.getResources().getAssets().open( zipFilename ); 
				// opened only to learn that the bundled archive is there
				zin.close();

				if( zin != null )
				{
					FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil( context );	
					File zipInRoot = new File( myUtil.getRootPath() + "/" + zipFilename );
					Log.d("wae package", "updateZipFile: " + zipInRoot.getAbsolutePath());
					// moveAssetsFiles2Data is called only when the archive is not already in the
					// data root.
					if( zipInRoot == null || !zipInRoot.exists() ){
						myUtil.moveAssetsFiles2Data(true);
					}
					
					File rootZipFile = new File( myUtil.getRootPath() + "/" + zipFilename );
					if( rootZipFile != null && rootZipFile.exists() )
					{
						Log.d("wae package", "updateZipFile: " + zipFilename);
						// The bundled package gets the fixed version "000000", so any remote
						// config with a different version later replaces it.
						updateVersion = "000000";
						boolean unzipped = UnZipFileTo( myUtil.getRootPath() + "/" + zipFilename, rootPath+"/"+updateVersion );
						// The copied archive is removed even when extraction failed.
						rootZipFile.delete();
						if( !unzipped )
							return false;
						try
						{
							// A failed write is only logged, and true is still returned with
							// currentVersion unchanged.
							FileUtils.write( new File( currentVersionPath ), updateVersion);
							currentVersion = updateVersion;
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						
						return true;
					}
				}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("wae package", "e>>>>>>>>>: ");
		}
		

		return false;
	}
	
	public boolean update()
	{
		// The bundled archive is used only when no installed version was found.
		if( "".equals( currentVersion ) || currentVersion == null )
		{
			if( updateByLocal() )
				return true;
		}
		
		if( ! downloadConfig() )
			return false;
		
		log("update version is " + updateVersion + " : " + currentVersion);
		if( updateVersion.equals("") )
		{
			log("update version is empty!");			
			return false;
		}

		// A matching version counts as success without any download.
		if( updateVersion.equals( currentVersion ) )
		{
			log("update version is same!");	
			return true;
		}
			
		if( updateUrl.equals("") )
		{
			log("update url is empty!");			
			return false;
		}
		
		if( ! downloadPackage() )
			return false;
		// Runs before currentVersion changes, so both the old and new version directories survive
		// this pass; the old one goes on the next update.
		deleteUselessRes();
		
		try {
			// The version file is written only after extraction, so an update that stops early
			// leaves it naming the previous directory.
			FileUtils.write( new File( currentVersionPath ), updateVersion);
			currentVersion = updateVersion;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			FileUtils.write( new File( appNamePath ), appName );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Cancel only dismisses the dialog and sets the flag; the worker still runs update() to the
	 * end and uses isShowing() to learn whether the user cancelled.
	 */
	public void updateWithProgress( final Context context, final Handler uiHandler, final Runnable callBack )
	{
		updateHasCanceled = false;
		final ProgressDialog mpDialog = new ProgressDialog( context );
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("数据同步");
		mpDialog.setMessage("正在同步数据...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		final WaePackage wp = this;
		mpDialog.setButton("取消",new DialogInterface.OnClickListener()
          {
             public void onClick(DialogInterface dialog,int which)
             {
                wp.updateHasCanceled = true;
                dialog.cancel();
            }
         });
		mpDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run()
			{		
				// Extraction runs with no pause while the dialog is up; the old value is restored
				// afterwards.
				int old_unzip_sleep_ms = unzip_sleep_ms;
				unzip_sleep_ms = 0;
				boolean updateRes = update();
				unzip_sleep_ms = old_unzip_sleep_ms;
				
				log("update res: " + (updateRes ? "true" : "false" ) );
				if( mpDialog.isShowing() )
				{
					log("cancel dialog!");
					mpDialog.cancel();
					if( !updateRes ){
						log("show toast");
						// The toast is posted to uiHandler because it must be shown on a thread
						// with a Looper, not on this worker thread.
						if( uiHandler != null )
							uiHandler.post( new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(context, "初始化应用数据失败", Toast.LENGTH_SHORT).show();
								}
							} );
					}else
					{
						log("call callback! "+String.valueOf(uiHandler)+" : "+String.valueOf(callBack));
						if( uiHandler != null && callBack != null )
						{
							log("try call callback to reload page!");
							uiHandler.post( callBack );
						}
					}
				}else
				{		
					log("dialog has canceled, so skip toast and reload!");					
				}
			}
		}).start();;		
	}
	
	/**
	 * Runs update() with no UI and discards its result.
	 */
	public void updateOnBg()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}).start();;
	}
	
	public String getCurrentPath()
	{
		// Returns "" when nothing is installed; otherwise the version directory, e.g. rootPath +
		// "/000000" after a bundled install.
		if( currentVersion.equals("") )
			return "";
		
		return rootPath + "/" + currentVersion;
	}
}
