/*
 * Loads every app setting from the default SharedPreferences into public static fields, and runs
 * the settings activity whose rows edit those same keys. loadPreferences reads each key, with its
 * default, into the statics. applyPreferences then picks the colours for the current theme, starts
 * or stops the schedule and refreshes DownloadStore, and the rest of the app reads the statics or
 * the profile-aware getters near the end. onCreate builds nested screens out of the custom row
 * classes. While the activity is in the foreground, each stored change returns through
 * onSharedPreferenceChanged, which reloads everything and then updates the affected row's summary
 * or triggers its side effect. Download limits are kept in three parallel sets of keys (mobile,
 * Wi-Fi and shared), and the profile flag chooses which set applies.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;
import honey.nivax.idm.one.pref.ChoicePref;
import honey.nivax.idm.one.pref.CheckPref;
import honey.nivax.idm.one.pref.MultiChoicePref;
import honey.nivax.idm.one.pref.Paths;
import honey.nivax.idm.one.pref.Seeks;
import honey.nivax.idm.one.pref.SizePref;
import honey.nivax.idm.one.pref.SoundPref;
import honey.nivax.idm.one.pref.TextPref;
import honey.nivax.idm.one.pref.Times;
import honey.nivax.idm.one.pref.Tones;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The activity listens to its own SharedPreferences, so that a write made by any row, or by the
 * static setters below, comes back to onSharedPreferenceChanged while the listener is registered
 * in onResume.
 */
public class Pref extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Set by loadPreferences and read by loadIntPreference, so loadIntPreference works only after
	 * loadPreferences has stored the instance here.
	 */
	private static SharedPreferences prefs;
	/**
	 * Editor shared by the static loaders for write-backs of repaired or defaulted values;
	 * onSharedPreferenceChanged replaces it with one taken from the listener's prefs instance.
	 */
	static SharedPreferences.Editor prefsEditor;
	/**
	 * Inflated in onCreate only to check whether the main layout contains a context bar, which
	 * decides how many context buttons the settings offer.
	 */
	static View mainView;
	/**
	 * The most recently created settings activity, set in onCreate after super.onCreate.
	 */
	static Activity current;
	/**
	 * Download folder path, which loadPreferences never leaves empty: an empty stored value is
	 * replaced by the app folder on external storage and written back.
	 */
	public static String downloadDirs;
	public static boolean downloadFileNew;
	public static boolean downloadRestart;
	public static boolean downloadProFlag;
	public static int downloadProfile;
	public static String downloadCustom;
	/**
	 * Limits for the mobile profile, used when profiles are on and Util.isMobile() is true; the
	 * speed value has package access so other classes can read it directly.
	 */
	private static int downloadLoads3g;
	private static int downloadThreads3g;
	static int downloadSpeed3g;
	private static int downloadMinSize3g;
	private static int downloadErrors3g;
	private static int downloadTimeout3g;
	/**
	 * Limits for the Wi-Fi profile, used when profiles are on and the device is not on mobile
	 * data.
	 */
	private static int downloadLoadsWf;
	private static int downloadThreadsWf;
	static int downloadSpeedWf;
	private static int downloadMinSizeWf;
	private static int downloadErrorsWf;
	private static int downloadTimeoutWf;
	/**
	 * Shared limits used whenever downloadProFlag is false, whatever network is active.
	 */
	private static int downloadLoads3gWf;
	private static int downloadThreads3gWf;
	static int downloadSpeed3gWf;
	private static int downloadMinSize3gWf;
	private static int downloadErrors3gWf;
	private static int downloadTimeout3gWf;
	/**
	 * List choices stored as strings, so they are parsed with Integer.parseInt on load; user-agent
	 * values index Util.userAgentLabels, and 6 selects the custom text in downloadCustom.
	 */
	private static int downloadUserAgent3g;
	private static int downloadAlgorithm3g;
	private static int downloadUserAgentWf;
	private static int downloadAlgorithmWf;
	private static int downloadUserAgent3gWf;
	private static int downloadAlgorithm3gWf;
	public static int downloadAdd;
	public static boolean downloadNext1;
	public static boolean downloadNext2;
	public static boolean downloadNext3;
	public static boolean downloadNext4;
	public static boolean downloadNext5;
	public static boolean serviceAuto;
	public static int serviceStop;
	public static int powerStop;
	public static boolean powerAuto;
	public static boolean browserAuto;
	/**
	 * Maps a MIME type to a file extension; several types share one extension, for example
	 * audio/ogg, audio/vorbis and video/ogg all give "ogg".
	 */
	public static final Map mimeExtensions = new HashMap<>();
	public static boolean scheduleFlag;
	public static String scheduleStart;
	public static String scheduleStop;
	public static boolean scheduleMobile;
	public static boolean scheduleWifi;
	public static boolean scheduleRepeat;
	public static boolean scheduleExit;
	public static boolean scheduleMode;
	public static boolean introSize;
	public static boolean introFlag;
	public static boolean wifiFlag;
	public static boolean wifiAuto;
	public static boolean editFlag;
	public static boolean editAuto;
	public static boolean serviceFlag;
	public static boolean noteFlag;
	public static boolean noteMessage;
	public static boolean noteWinow1;
	public static boolean noteWinow2;
	public static boolean noteWinow3;
	public static boolean noteWinow4;
	public static boolean noteWinow5;
	public static boolean noteWinow6;
	public static int vibrateAdd;
	public static int vibrateFull;
	public static int vibrateError;
	public static String soundAdd;
	public static String soundFull;
	public static String soundError;
	public static boolean categoriesFlag;
	public static String nameArchive;
	public static String nameProgram;
	public static String nameVideo;
	public static String nameMusic;
	public static String nameImage;
	public static String nameText;
	public static String nameOther;
	public static String extsArchive;
	public static String extsProgram;
	public static String extsVideo;
	public static String extsMusic;
	public static String extsImage;
	public static String extsText;
	/**
	 * Holds one String[] per category in the fixed order archive, program, video, music, image,
	 * text; there is no list for the "other" category.
	 */
	public static ArrayList extensionLists = new ArrayList<>();
	public static String pathArchive;
	public static String pathProgram;
	public static String pathVideo;
	public static String pathMusic;
	public static String pathImage;
	public static String pathText;
	public static String pathOther;
	/**
	 * 0 selects the light colour set; any other value selects the dark set, both here and in
	 * onCreate's choice of style and colour rows.
	 */
	public static int themeIndex;
	/**
	 * Resolved colours, filled by applyPreferences from either the light or the dark fields below
	 * according to themeIndex.
	 */
	public static int mainTextColor;
	public static int nameTextColor;
	public static int infoTextColor;
	public static int progressColor;
	public static int backColor;
	public static int cretColor;
	/**
	 * Stored colours for the light theme; they are kept apart from the dark set so that switching
	 * theme restores each set's own choices.
	 */
	private static int mainLight;
	private static int nameLight;
	private static int infoLight;
	private static int progLight;
	private static int backLight;
	private static int cretLight;
	/**
	 * Stored colours for the dark theme, resolved into the public colours when themeIndex is not
	 * 0.
	 */
	private static int mainBlack;
	private static int nameBlack;
	private static int infoBlack;
	private static int progBlack;
	private static int backBlack;
	private static int cretBlack;
	public static boolean listOption1;
	public static boolean listOption2;
	public static boolean listOption3;
	public static boolean listOption4;
	public static boolean topWindowFlag;
	public static int topWindowSize;
	public static int topWindowHeight;
	public static int topWindowWidth;
	public static int topWindowHorizontal;
	public static int topWindowVertical;
	public static int topWindowX;
	public static int topWindowY;
	public static int topWindowTextColor;
	public static int topWindowBackColor;
	public static int topWindowProgColor;
	public static int topWindowAlpha;
	public static boolean topWindowOption1;
	public static boolean topWindowOption2;
	public static boolean topWindowOption3;
	public static boolean topWindowOption4;
	public static boolean topWindowOption5;
	public static boolean topWindowOption6;
	public static String dataImport0;
	public static String dataImport1;
	public static String dataImport2;
	public static boolean noteBigSize;
	public static boolean noteBadLink;
	public static boolean noteSetBrowser;
	public static boolean noteUrlBrowser;
	public static boolean noteNotificationIcon;
	public static boolean notePlanning;
	public static boolean noteNewFile;
	public static boolean noteKitKat;
	public static boolean rememberFlag;
	public static String rememberPath;
	public static boolean browserFind;
	public static boolean browserImages;
	public static boolean browserJava;
	public static boolean browserHistory;
	public static boolean browserDesktop;
	public static boolean browserLeft;
	public static boolean colorButton1;
	public static boolean colorButton2;
	public static boolean colorButton3;
	public static boolean colorButton4;
	public static boolean colorButton5;
	public static boolean colorButton6;
	public static boolean colorButton11;
	public static boolean colorButton12;
	public static boolean colorButton13;
	public static boolean colorButton14;
	public static boolean colorButton15;
	public static boolean colorButton16;
	// Not stored: the download speed shown is the mean of the last nine one-second samples.
	public static boolean smoothSpeed = true;
	/**
	 * Root of the settings tree; onResume and onPause use its SharedPreferences to register and
	 * unregister the listener.
	 */
	PreferenceScreen screen;
	/**
	 * Row references are kept so that onSharedPreferenceChanged can refresh their summaries and
	 * setupDownloadPrefs can replace the download rows.
	 */
	private Paths downloadDirsPref;
	private ChoicePref profilePref;
	private SizePref minSizePref;
	private SizePref errorsPref;
	private SizePref timeoutPref;
	private ChoicePref userAgentPref;
	private ChoicePref algorithmPref;
	private Seeks loadsPref;
	private Seeks threadsPref;
	Seeks speedPref;
	private TextPref customPref;
	private Seeks vibrateAddPref;
	private Seeks vibrateFullPref;
	private Seeks vibrateErrorPref;
	private Times scheduleStartPref;
	private Times scheduleStopPref;
	private Seeks serviceStopPref;
	private Seeks powerStopPref;
	MultiChoicePref intervalPref;
	private ChoicePref addPref;
	MultiChoicePref noteWinoPref;
	private PreferenceScreen downloadScreen;
	private PreferenceScreen archiveScreen;
	private PreferenceScreen programScreen;
	private PreferenceScreen videoScreen;
	private PreferenceScreen musicScreen;
	private PreferenceScreen imageScreen;
	private PreferenceScreen textScreen;
	private PreferenceScreen otherScreen;
	private TextPref nameArchivePref;
	private TextPref extsArchivePref;
	private TextPref nameProgramPref;
	private TextPref extsProgramPref;
	private TextPref nameVideoPref;
	private TextPref extsVideoPref;
	private TextPref nameMusicPref;
	private TextPref extsMusicPref;
	private TextPref nameImagePref;
	private TextPref extsImagePref;
	private TextPref nameTextPref;
	private TextPref extsTextPref;
	private TextPref nameOtherPref;
	private Paths pathArchivePref;
	private Paths pathProgramPref;
	private Paths pathVideoPref;
	private Paths pathMusicPref;
	private Paths pathImagePref;
	private Paths pathTextPref;
	private Paths pathOtherPref;
	MultiChoicePref contextPref;
	MultiChoicePref listOptionsPref;
	private Tones mainColorPref;
	private Tones nameColorPref;
	private Tones infoColorPref;
	private Tones backColorPref;
	private Tones progColorPref;
	private Tones cretColorPref;
	private Tones topWindowTextColorPref;
	private Tones topWindowBackColorPref;
	private Tones topWindowProgColorPref;
	private Seeks topSizePref;
	private Seeks topHeightPref;
	private Seeks topWidthPref;
	private Seeks topAlphaPref;
	private Seeks topXPref;
	private Seeks topYPref;
	MultiChoicePref topWinoPref;
	private ChoicePref topHorizontalPref;
	private ChoicePref topVerticalPref;
	/**
	 * Values captured in onCreate; onSharedPreferenceChanged compares against them to show a toast
	 * or restart only when the setting differs from what it was when the screen opened.
	 */
	private boolean oldServiceFlag;
	private boolean oldWifiAuto;
	private int oldThemeIndex;

	/**
	 * Reads every key into the statics in one pass and sets up the shared prefs and editor; it is
	 * called on each applyPreferences, so a single change reloads everything.
	 */
	private static void loadPreferences(SharedPreferences prefs){
		
		Pref.prefs = prefs;
		prefsEditor = Pref.prefs.edit();
		
		// Empty path example: the stored "" becomes the external storage root + "/" + the app_main
		// string, and that value is committed so later reads find it.
		downloadDirs = Pref.prefs.getString("DOWN_DIRS", "");
		if(downloadDirs.length() == 0){
			downloadDirs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Util.getString(R.string.app_main);
			prefsEditor.putString("DOWN_DIRS", downloadDirs).commit();
		}
		downloadFileNew = Pref.prefs.getBoolean("DOWN_FILENEW", true);
		downloadRestart = Pref.prefs.getBoolean("DOWN_RESTART", false);
		downloadProFlag = Pref.prefs.getBoolean("DOWN_PROFLAG", false);
		// ChoicePref rows store their values as strings such as "0" or "1", so list settings are
		// read with getString and parsed rather than read with getInt.
		downloadProfile = Integer.parseInt(Pref.prefs.getString("DOWN_PROFILE", "1"));
		downloadCustom = Pref.prefs.getString("DOWN_CUSTOM", Util.getString(R.string.app_main));
		downloadLoads3g = Pref.prefs.getInt("DOWN_LOADS_3G",1);
		downloadThreads3g = Pref.prefs.getInt("DOWN_THREADS_3G",4);
		// Numeric text fields go through loadIntPreference, which falls back to and stores the
		// default when the text is empty, unparsable or negative.
		downloadMinSize3g = loadIntPreference("DOWN_MINSIZE_3G", "256");
		downloadErrors3g = loadIntPreference("DOWN_ERRORS_3G", "8192");
		downloadTimeout3g = loadIntPreference("DOWN_TIMEOUT_3G", "16");
		downloadLoadsWf = Pref.prefs.getInt("DOWN_LOADS_WF",2);
		downloadThreadsWf = Pref.prefs.getInt("DOWN_THREADS_WF",6);
		downloadMinSizeWf = loadIntPreference("DOWN_MINSIZE_WF", "1024");
		downloadErrorsWf = loadIntPreference("DOWN_ERRORS_WF", "8192");
		downloadTimeoutWf = loadIntPreference("DOWN_TIMEOUT_WF", "16");
		downloadLoads3gWf = Pref.prefs.getInt("DOWN_LOADS_3GWF",1);
		downloadThreads3gWf = Pref.prefs.getInt("DOWN_THREADS_3GWF",5);
		downloadMinSize3gWf = loadIntPreference("DOWN_MINSIZE_3GWF",
				"512");
		downloadErrors3gWf = loadIntPreference("DOWN_ERRORS_3GWF", "8192");
		downloadTimeout3gWf = loadIntPreference("DOWN_TIMEOUT_3GWF",
				"16");
		// 961 is the top of the speed slider range, and the screen shows it as "MAX" instead of a
		// formatted limit.
		downloadSpeedWf = Pref.prefs.getInt("_DOWN_SPEED_WF",961);
		downloadSpeed3g = Pref.prefs.getInt("_DOWN_SPEED_3G",961);
		downloadSpeed3gWf = Pref.prefs.getInt("_DOWN_SPEED_3GWF", 961);
		downloadUserAgent3g = Integer.parseInt(Pref.prefs.getString("DOWN_USERAGENT_3G", "0"));
		downloadAlgorithm3g = Integer.parseInt(Pref.prefs.getString("DOWN_ALGORITM_3G", "0"));
		downloadUserAgentWf = Integer.parseInt(Pref.prefs.getString("DOWN_USERAGENT_WF", "0"));
		downloadAlgorithmWf = Integer.parseInt(Pref.prefs.getString("DOWN_ALGORITM_WF", "0"));
		downloadUserAgent3gWf = Integer.parseInt(Pref.prefs.getString("DOWN_USERAGENT_3GWF", "0"));
		downloadAlgorithm3gWf = Integer.parseInt(Pref.prefs.getString("DOWN_ALGORITM_3GWF", "0"));
		downloadAdd = Integer.parseInt(Pref.prefs.getString("DOWN_ADD", "1"));
		downloadNext1 = Pref.prefs.getBoolean("DOWN_NEXT1", false);
		downloadNext2 = Pref.prefs.getBoolean("DOWN_NEXT2", false);
		downloadNext3 = Pref.prefs.getBoolean("DOWN_NEXT3", false);
		downloadNext4 = Pref.prefs.getBoolean("DOWN_NEXT4", false);
		downloadNext5 = Pref.prefs.getBoolean("DOWN_NEXT5", false);
		vibrateAdd = Pref.prefs.getInt("VIBR_ADD_2", 50);
		vibrateFull = Pref.prefs.getInt("VIBR_FUL_2", 150);
		vibrateError = Pref.prefs.getInt("VIBR_ERR_2", 300);
		serviceStop = Pref.prefs.getInt("SERV_STOP_2", 0);
		soundAdd = Pref.prefs.getString("SOND_ADD", "");
		soundFull = Pref.prefs.getString("SOND_FUL", "");
		soundError = Pref.prefs.getString("SOND_ERR", "");
		introSize = Pref.prefs.getBoolean("_INTR_SIZE", true);
		introFlag = Pref.prefs.getBoolean("_INTR_FLAG", true);
		wifiFlag = Pref.prefs.getBoolean("WIFI_FLAG", false);
		wifiAuto = Pref.prefs.getBoolean("WIFI_AUTO", false);
		browserAuto = Pref.prefs.getBoolean("BRWR_AUTO", true);
		editFlag = Pref.prefs.getBoolean("EDIT_FLAG", false);
		editAuto = Pref.prefs.getBoolean("EDIT_AUTO", false);
		serviceAuto = Pref.prefs.getBoolean("SERV_AUTO", false);
		serviceFlag = Pref.prefs.getBoolean("SERV_FLAG", true);
		powerAuto = Pref.prefs.getBoolean("POWR_AUTO", false);
		powerStop = Pref.prefs.getInt("POWR_STOP", 0);
		noteFlag = Pref.prefs.getBoolean("NOTE_FLAG", false);
		noteMessage = Pref.prefs.getBoolean("NOTE_MESS", true);
		noteWinow1 = Pref.prefs.getBoolean("NOTE_WINO_1", true);
		noteWinow2 = Pref.prefs.getBoolean("NOTE_WINO_2", true);
		noteWinow3 = Pref.prefs.getBoolean("NOTE_WINO_3", true);
		noteWinow4 = Pref.prefs.getBoolean("NOTE_WINO_4", true);
		noteWinow5 = Pref.prefs.getBoolean("NOTE_WINO_5", false);
		noteWinow6 = Pref.prefs.getBoolean("NOTE_WINO_6", true);
		scheduleFlag = Pref.prefs.getBoolean("SCHD_FLAG", false);
		scheduleStart = Pref.prefs.getString("SCHD_START", "00:01");
		scheduleStop = Pref.prefs.getString("SCHD_STOP", "07:59");
		scheduleMobile = Pref.prefs.getBoolean("SCHD_MOBI", false);
		scheduleWifi = Pref.prefs.getBoolean("SCHD_WIFI", false);
		scheduleRepeat = Pref.prefs.getBoolean("SCHD_REPE", true);
		scheduleExit = Pref.prefs.getBoolean("SCHD_EXIT", false);
		scheduleMode = Pref.prefs.getBoolean("SCHD_MODE", false);
		categoriesFlag = Pref.prefs.getBoolean("CATS_FLAG", false);
		nameArchive = Pref.prefs.getString("NAME_ARCHIVE", "Archives");
		nameProgram = Pref.prefs.getString("NAME_PROGRAM", "Programs");
		nameVideo = Pref.prefs.getString("NAME_VIDEO", "Video");
		nameMusic = Pref.prefs.getString("NAME_MUSIC", "Music");
		nameImage = Pref.prefs.getString("NAME_IMAGE", "Images");
		nameText = Pref.prefs.getString("NAME_TEXT", "Documents");
		nameOther = Pref.prefs.getString("NAME_OTH" , "Others");
		extsArchive = Pref.prefs.getString("EXTS_ARCHIVE_7" , "zip,rar,cab,tar,7z,gz,xz,zz,bz,b1,db,mdf,iso,nrg,ccd,gcd,dmg,img,mds,mdx,wim,win,bwi,bin,bkp,bpp,pbp,gho,uzip,shar,nm3,nm7,map,ozf2,cgmap,dgdat,mdb,vdb,pdb,sql,abs,dat,duc,pak,cav,sav,sqlite,aar,alz,ipk,pit,kgb,gpg,cbr,cbz,fwz,zim,arc,arj,bz2,taz,tgz,txz,tbz,tlz,lzh,lzo,tbz2,lzma,zipx,raes,file,part,jigdo,torrent,tor,md5,001,002,003,004,005,z01,z02,z03,r01,r02,r03,dd,dz,cdb,dbs,adf,bak,bup,dta,flp,hpk,jdb,kdb,lha,obf,pbf,rem,sit,sna,vhd,wna,xva,xsql,zpak,ask,dbc,dsn,esp,gpc,isz,mbd,msa,ov2,rte");
		extsProgram = Pref.prefs.getString("EXTS_PROGRAM_7", "apk,exe,sis,ipa,xap,jar,sisx,jd,cs,ko,so,sh,py,adb,bat,lnk,pif,inf,reg,deb,run,box,cap,dlc,dpk,mq5,war,jad,jnlp,dll,msi,msu,msp,air,pbi,rpm,dev,pkg,hta,asi,pyc,lua,pwn,cls,ops,dcp,ova,obb,odex,mcusw,ioioapp,ips,fir,elf,bar,w3g,w3x,cso,swc,chd,rom,mpk,nds,nes,gba,gbc,gci,a26,z64,z8,z80,pup,gme,dsv,aos,cbs,osz,pck,ps2,cdp,mbn,omod,p3t,ftf,hwt,nth,utz,lwt,tsk,wgz,kdz,smt,wmz,xpi,crx,oex,ipsw,upkg,theme,rmskin,gadget,themepack,safariextz,vbox-extpack,sbin,diff,gambas,myapp,unity3d,ws,awk,azl,bas,bif,bio,bs7,bsi,cod,csh,ctf,cvd,dsk,efi,ex4,gem,hex,hqx,inc,lsp,mlc,nbm,paf,pet,qmg,scr,sfs,sim,vdf,vlt,vpx,ymp,zxp,fpsx,fzip,gb,st,gct,gsv,ird,nfi,pk3,ppf,prx,ptf,sgf,smc,szb,wad,wbfs,cmd,cpp,fla,gcs,isu,mpq,nb0,nbh,npk,ocx,pde,pdl,qcn,rdp,smd,suo,tap,vmi,phar");
		extsVideo = Pref.prefs.getString("EXTS_VIDEO_7" , "avi,mp4,mkv,3gp,wmv,flv,swf,dv,ts,rv,qt,3g2,3gp2,3gpx,3gpp,3gpp2,3p2,a2e,amc,are,asf,asx,axv,f4v,fid,flc,fli,gvp,iva,m15,m2t,m2ts,m4u,m4v,mod,mov,mp2,mpe,mpg,mpl,mts,nsv,ogm,ogv,qtl,rms,rvx,sdp,smi,viv,vob,wmx,wvp,vivo,qtrv,webm,rmvb,divx,mpeg,vdat,moov,mp4v,mpls,bdmv,anim,movie,fmpeg,mpeg4,otrkey,gvi,ifo,kmv,qtz,tvs,wtv,arf,fbz,r3d,vep");
		extsMusic = Pref.prefs.getString("EXTS_MUSIC_7" , "mp3,aac,ac3,wma,ogg,flac,au,it,ra,rm,sw,wv,xi,xm,3ga,669,aif,aifc,aiff,alp,amr,amz,ape,awb,axa,caf,cda,cue,dts,f4a,f4b,gp2,gp3,gp4,gp5,gpk,gsm,gtp,kar,m3u,m4a,m4b,m4r,med,mid,mka,mmf,mo3,mpc,mtm,nwc,oga,pls,ram,rax,rbs,s3m,sf2,sid,snd,sns,spx,stm,syx,tta,ult,uni,vdj,vlc,voc,wav,wave,wax,wvc,wvx,xmf,mpga,m3u8,midi,xspf,psflib,minipsf,kfn,ksf,mus,ptb,rfl,sib,vpl,opus,mpcpl,sb,aax,adg,df2,dss,sap,sdx,svx");
		extsImage = Pref.prefs.getString("EXTS_IMAGE_7" , "jpg,gif,png,jpeg,ai,mp,pd,ps,3dm,3ds,abr,bmp,cdr,cfm,cmp,dcr,dzp,emf,eps,ico,irs,kom,mng,mtx,mtz,ncd,nef,odg,pbw,psd,psf,raw,rd5,skp,svf,svg,szn,tga,thm,tif,wdp,wmf,wrl,xcf,webp,svgz,sh3d,jpgh,ma,ani,apm,ase,c4d,cdg,cr2,ddd,dgn,dwf,dxf,fig,fpx,i3d,ica,jps,m3d,max,pat,pcs,pgm,ras,rle,rpf,sai,vsd,xsf,jpgx,hip,pxs,rw2,sto,sva,tiff");
		extsText = Pref.prefs.getString("EXTS_TEXT_7" , "doc,xls,pdf,txt,djvu,md,rb,vs,zw,acb,akn,anb,atc,axd,azw,bgl,bpm,ccf,cer,crt,clf,clu,cpi,csa,der,dic,dpt,dsc,dtd,dvi,dwg,enw,exp,f4m,fbl,fln,hmt,hsc,hwp,ics,inb,inp,ivs,jam,key,lit,lrc,lst,mcc,mdl,mft,mol,mrc,ns2,nzb,p12,p7b,p7m,p7s,pbk,pbz,pez,pgn,plf,prc,rbz,rdf,ris,rsa,sdt,sig,sks,spc,sps,spr,srf,ssu,tnf,wct,wif,wps,xdf,acsm,anki,binx,prop,ovpn,sign,sha1,sha256,md5sum,crypt5,checksum,btsearch,changelog,kmz,gpx,cup,kml,mps,ssf,avs,asc,apt,chr,ttf,phf,woff,rsdf,urls,json,tex,log,vcf,srt,ass,sub,nfo,csv,rss,css,xul,xml,ini,cfg,sdc,odm,odp,ods,odt,otf,ots,ott,sds,rtf,fb2,chm,xps,oxps,mobi,epub,plist,bibtex,docbook,contents,shs,wks,wdb,adp,asd,mat,mpp,pub,wcm,trx,wri,wiz,pps,ppt,dot,pot,xla,xlc,xld,xll,xlm,xlt,xlw,docm,dotm,docx,dotx,ppam,potm,pptm,pptx,ppsm,ppsx,xltm,xlsb,xlam,xlsx,xlsm,xltx,sldm,mw,nb,afs,aia,asl,atn,ava,biz,cal,cat,cdf,cfc,clt,crl,ddg,diz,dnl,dof,dvs,dwt,ef2,eot,etd,ett,ewb,ext,fdf,fed,flo,gdg,gsb,gtx,icf,ide,ixl,lay,lng,lok,mar,mbp,mcr,mdd,mdt,mfw,mpx,mrp,mso,nas,oms,opd,oxt,pac,pcf,pdc,pes,pka,pnd,prd,ptp,puz,qsc,rcf,rfa,sfv,smx,spk,stb,stk,stl,sty,svl,top,tpf,tpl,trc,tsv,ttp,upd,vce,vcs,vpp,vtt,wld,wmc,wsc,wzs,xab,xbk,xsd,xsn,xwp,xyz,azw3,potx,spl7,accdb,pkpass,awp,ens,fth,ftl,ggb,gmk,gpp,grx,gxs,itz,lay,mwf,nti,opf,pdo,pfx,pkt,prt,rrf,sch,sef,sfp,skc,slf,sss,sxc,tac,trk,vbk,vxp,wba,wbk,wpt,wss,xcm,xwp,zlp,dwfx,indd,wlmp");
		// The list is cleared first because add appends; without this, each reload would add six
		// more arrays after the old ones.
		extensionLists.clear();
		extensionLists.add(extsArchive.split(","));
		extensionLists.add(extsProgram.split(","));
		extensionLists.add(extsVideo.split(","));
		extensionLists.add(extsMusic.split(","));
		extensionLists.add(extsImage.split(","));
		extensionLists.add(extsText.split(","));
		// An empty category path is passed as is to the Paths rows, which build their summaries
		// through summaryFor.
		pathArchive = Pref.prefs.getString("PATH_ARCHIVE", "");
		pathProgram = Pref.prefs.getString("PATH_PROGRAM", "");
		pathVideo = Pref.prefs.getString("PATH_VIDEO", "");
		pathMusic = Pref.prefs.getString("PATH_MUSIC", "");
		pathImage = Pref.prefs.getString("PATH_IMAGE", "");
		pathText = Pref.prefs.getString("PATH_TEXT", "");
		pathOther = Pref.prefs.getString("PATH_OTH", "");
		// The theme is read from a string key, as with the other ChoicePref values, defaulting to
		// "1", which is the dark set.
		themeIndex = Integer.parseInt(Pref.prefs.getString("COLR_THEM_2", "1"));
		mainLight = Pref.prefs.getInt("COLR_MAIN_LIGHT_2", -921103);
		nameLight = Pref.prefs.getInt("COLR_NAME_LIGHT", -16777216);
		infoLight = Pref.prefs.getInt("COLR_INFO_LIGHT", -16777216);
		progLight = Pref.prefs.getInt("COLR_PROG_LIGHT", -10049007);
		backLight = Pref.prefs.getInt("COLR_BACK_LIGHT", -2236963);
		cretLight = Pref.prefs.getInt("COLR_CRET_LIGHT", -13395474);
		mainBlack = Pref.prefs.getInt("COLR_MAIN_BLACK_2", -14606047);
		nameBlack = Pref.prefs.getInt("COLR_NAME_BLACK", -1);
		infoBlack = Pref.prefs.getInt("COLR_INFO_BLACK", -16777216);
		progBlack = Pref.prefs.getInt("COLR_PROG_BLACK", -10049007);
		backBlack = Pref.prefs.getInt("COLR_BACK_BLACK", -3355444);
		cretBlack = Pref.prefs.getInt("COLR_CRET_BLACK", -13395474);
		listOption1 = Pref.prefs.getBoolean("COLR_WINI1", true);
		listOption2 = Pref.prefs.getBoolean("COLR_WINI2", false);
		listOption3 = Pref.prefs.getBoolean("COLR_WINI3", true);
		listOption4 = Pref.prefs.getBoolean("COLR_WINI4", false);
		topWindowFlag = Pref.prefs.getBoolean("TOPW_FLAG", false);
		topWindowSize = Pref.prefs.getInt("_TOPW_SIZE", 9);
		topWindowHeight = Pref.prefs.getInt("_TOPW_HEIGHT", 33);
		topWindowWidth = Pref.prefs.getInt("_TOPW_WIDTH", 280);
		topWindowX = Pref.prefs.getInt("_TOPW_XCOORD", 0);
		topWindowY = Pref.prefs.getInt("_TOPW_YCOORD", 0);
		topWindowAlpha = Pref.prefs.getInt("_TOPW_ALPHA", 70);
		topWindowHorizontal = Integer.parseInt(Pref.prefs.getString("TOPW_HORI", "0"));
		topWindowVertical = Integer.parseInt(Pref.prefs.getString("TOPW_VERT", "0"));
		topWindowTextColor = Pref.prefs.getInt("TOPW_TCOLR", -16777216);
		topWindowBackColor = Pref.prefs.getInt("TOPW_BCOLR", -1179648);
		topWindowProgColor = Pref.prefs.getInt("TOPW_PCOLR", -8925184);
		topWindowOption1 = Pref.prefs.getBoolean("TOPW_WINO1", true);
		topWindowOption2 = Pref.prefs.getBoolean("TOPW_WINO2", false);
		topWindowOption3 = Pref.prefs.getBoolean("TOPW_WINO3", false);
		topWindowOption4 = Pref.prefs.getBoolean("TOPW_WINO4", false);
		topWindowOption5 = Pref.prefs.getBoolean("TOPW_WINO5", false);
		topWindowOption6 = Pref.prefs.getBoolean("TOPW_WINO6", false);
		dataImport0 = Pref.prefs.getString("DATA_IMP0", "");
		dataImport1 = Pref.prefs.getString("DATA_IMP1", "");
		dataImport2 = Pref.prefs.getString("DATA_IMP2", "");
		noteBigSize = Pref.prefs.getBoolean("NOTE_BIGSIZE", true);
		noteBadLink = Pref.prefs.getBoolean("NOTE_BADLINK", true);
		noteSetBrowser = Pref.prefs.getBoolean("NOTE_SETBROW", true);
		noteUrlBrowser = Pref.prefs.getBoolean("NOTE_URLBROW", true);
		noteNotificationIcon = Pref.prefs.getBoolean("NOTE_NOTICON", true);
		notePlanning = Pref.prefs.getBoolean("NOTE_PLANING", true);
		noteNewFile = Pref.prefs.getBoolean("NOTE_NEWFILE", true);
		noteKitKat = Pref.prefs.getBoolean("NOTE_KITKATE", true);
		rememberFlag = Pref.prefs.getBoolean("REME_FLAG", false);
		rememberPath = Pref.prefs.getString("REME_PATH", "");
		browserFind = Pref.prefs.getBoolean("BROW_FIND", false);
		browserImages = Pref.prefs.getBoolean("BROW_IMAG", true);
		browserJava = Pref.prefs.getBoolean("BROW_JAVA", true);
		browserHistory = Pref.prefs.getBoolean("BROW_HIST", true);
		browserDesktop = Pref.prefs.getBoolean("BROW_DESK", false);
		browserLeft = Pref.prefs.getBoolean("BROW_LEFT", false);
		colorButton1 = Pref.prefs.getBoolean("COLR_BUTT1", false);
		colorButton2 = Pref.prefs.getBoolean("COLR_BUTT2", true);
		colorButton3 = Pref.prefs.getBoolean("COLR_BUTT3", true);
		colorButton4 = Pref.prefs.getBoolean("COLR_BUTT4", false);
		colorButton5 = Pref.prefs.getBoolean("COLR_BUTT5", false);
		colorButton6 = Pref.prefs.getBoolean("COLR_BUTT6", false);
		colorButton11 = Pref.prefs.getBoolean("COLR_BUTT11", false);
		colorButton12 = Pref.prefs.getBoolean("COLR_BUTT12", true);
		colorButton13 = Pref.prefs.getBoolean("COLR_BUTT13", true);
		colorButton14 = Pref.prefs.getBoolean("COLR_BUTT14", true);
		colorButton15 = Pref.prefs.getBoolean("COLR_BUTT15", true);
		colorButton16 = Pref.prefs.getBoolean("COLR_BUTT16", true);
		// Scheduling over mobile data is not offered on newer systems, so the flag is cleared there
        if (scheduleMobile && Build.VERSION.SDK_INT > 20) { scheduleMobile = false; prefsEditor.putBoolean("SCHD_MOBI", false).commit(); }
		// Rebuilt on each load; the map is filled only from this fixed table, not from stored
		// settings.
		mimeExtensions.clear();
		mimeExtensions.put("application/zip", "zip");
		mimeExtensions.put("application/pdf", "pdf");
		mimeExtensions.put("application/msword", "doc");
		mimeExtensions.put("application/epub+zip", "epub");
		mimeExtensions.put("application/java-archive", "jar");
		mimeExtensions.put("application/vnd.ms-excel", "xls");
		mimeExtensions.put("application/vnd.ms-powerpoint", "ppt");
		mimeExtensions.put("application/vnd.ms-cab-compressed", "cab");
		mimeExtensions.put("application/vnd.android.package-archive", "apk");
		mimeExtensions.put("application/vnd.symbian.install", "sisx");
		mimeExtensions.put("application/x-msdownload", "exe");
		mimeExtensions.put("application/x-7z-compressed", "7z");
		mimeExtensions.put("application/x-rar-compressed", "rar");
		mimeExtensions.put("application/x-silverlight-app", "xap");
		mimeExtensions.put("application/x-shockwave-flash", "swf");
		mimeExtensions.put("audio/ac3", "ac3");
		mimeExtensions.put("audio/ogg", "ogg");
		mimeExtensions.put("audio/mpeg", "mp3");
		mimeExtensions.put("audio/flac", "flac");
		mimeExtensions.put("audio/webm", "webm");
		mimeExtensions.put("audio/vorbis", "ogg");
		mimeExtensions.put("audio/x-aac", "aac");
		mimeExtensions.put("audio/x-wav", "wav");
		mimeExtensions.put("audio/x-aiff", "aiff");
		mimeExtensions.put("audio/x-ms-wma", "wma");
		mimeExtensions.put("audio/vnd.wave", "wav");
		mimeExtensions.put("image/gif", "gif");
		mimeExtensions.put("image/png", "png");
		mimeExtensions.put("image/bmp", "bmp");
		mimeExtensions.put("image/jpeg", "jpeg");
		mimeExtensions.put("image/tiff", "tiff");
		mimeExtensions.put("image/svg+xml", "svg");
		mimeExtensions.put("image/vnd.djvu", "djvu");
		mimeExtensions.put("image/vnd.adobe.photoshop", "psd");
		mimeExtensions.put("text/rtf", "rtf");
		mimeExtensions.put("text/csv", "csv");
		mimeExtensions.put("text/plain", "txt");
		mimeExtensions.put("video/avi", "avi");
		mimeExtensions.put("video/mp4", "mp4");
		mimeExtensions.put("video/ogg", "ogg");
		mimeExtensions.put("video/3gpp", "3gp");
		mimeExtensions.put("video/mpeg", "mpg");
		mimeExtensions.put("video/webm", "webm");
		mimeExtensions.put("video/quicktime", "qt");
		mimeExtensions.put("video/x-flv", "flv");
		mimeExtensions.put("video/x-ms-wmv", "wmv");
		mimeExtensions.put("video/x-msvideo", "avi");
		mimeExtensions.put("video/x-matroska", "mkv");
		
	}
	
	/**
	 * Full refresh entry point: it reloads all keys, resolves the theme colours, starts or stops
	 * the schedule to match scheduleFlag, and then refreshes DownloadStore so it sees the new
	 * limits.
	 */
	public static void applyPreferences(){
		loadPreferences(PreferenceManager.getDefaultSharedPreferences(Util.appContext));
		// Example: themeIndex 0 gives mainTextColor = mainLight; themeIndex 1 gives mainBlack, and
		// the other five colours follow the same pick.
		mainTextColor = (themeIndex == 0) ? Pref.mainLight : Pref.mainBlack;
		nameTextColor = (themeIndex == 0) ? Pref.nameLight : Pref.nameBlack;
		infoTextColor = (themeIndex == 0) ? Pref.infoLight : Pref.infoBlack;
		progressColor = (themeIndex == 0) ? Pref.progLight : Pref.progBlack;
		backColor = (themeIndex == 0) ? Pref.backLight : Pref.backBlack;
		cretColor = (themeIndex == 0) ? Pref.cretLight : Pref.cretBlack;
        // The schedule is reconciled on every apply, not only when SCHD_FLAG changes, so any
        // settings change re-runs Util.startSchedule while scheduling is on.
        if(scheduleFlag) Util.startSchedule();
        else Util.stopSchedule();
        DownloadStore.refresh();
	}
	
	// Reads an integer stored as text; a missing, unparsable or negative value is replaced by the default
	private static int loadIntPreference(String key, String def)
	{
		// -1 marks "no valid value yet", so an empty string or a parse failure both fall into the
		// default branch below.
		int ret = -1;
		String s = prefs.getString(key, def);
		if(s.length() != 0)
			try{
				ret = Integer.parseInt(s);
			}catch (Throwable e){}
		// Traced cases: "abc" throws and leaves -1, "-5" parses to -5, "" skips parsing; all three
		// are below zero and take the default, while "0" is kept as a real value.
		if(ret < 0)
		{
			// The default is also committed, so the broken text is replaced in storage and the
			// next load reads a valid number.
			ret = Integer.parseInt(def);
			prefsEditor.putString(key, def).commit();
		}
		return ret;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		Back.idleSeconds = 0;
		// loadPreferences and the Util helpers use this static context, so it must be set
		// before anything is loaded.
		if(Util.appContext == null)
			Util.appContext = getApplicationContext();
		
		loadPreferences(PreferenceManager.getDefaultSharedPreferences(Util.appContext));
		
		// Snapshots taken before any row exists, so they hold the values as they were when the
		// screen opened.
		oldThemeIndex = themeIndex;
		oldServiceFlag = serviceFlag;
		oldWifiAuto = wifiAuto;

		// The theme must be read and set before super.onCreate builds the window, or the style
		// would not apply to this activity; a theme change therefore needs restartActivity.
		loadTheme();
		setTheme((themeIndex == 0)? R.style.ThemeLightPref : R.style.ThemeBlackPref);
		
		super.onCreate(savedInstanceState);

		// Assigned after super.onCreate, so this refers to a fully created activity.
		Pref.current = this;
        
		// Stored values for two-option ChoicePref rows; position 0 or 1 matches the label at the
		// same index in the label arrays below.
		final CharSequence[] switches = {"0" , "1"};
        final CharSequence[] downloads = { this.getString(R.string.s2652), this.getString(R.string.s2653) };
 		final CharSequence[] themes = { this.getString(R.string.s2312), this.getString(R.string.s2313) };
 		final CharSequence[] button1 = { this.getString(R.string.set61), this.getString(R.string.set62) };
 		final CharSequence[] button2 = { this.getString(R.string.set63), this.getString(R.string.set64) };
 		final CharSequence[] addPlaces = { this.getString(R.string.setb8), this.getString(R.string.setb9) };
 		final CharSequence[] interval1 = {"0", "1", "2", "3", "4"};
 		final CharSequence[] interval = {this.getString(R.string.set19), this.getString(R.string.set20), this.getString(R.string.s3530), this.getString(R.string.s3531), this.getString(R.string.set21) };
		// Option values for the six-field pickers; their order is not the noteWinow or
		// topWindowOption field order (see the mapping in the set built below).
		final CharSequence[] sixIndexes = {"0", "1", "2", "3", "4", "5"};
 		final CharSequence[] fieldLabels = {this.getString(R.string.s2581), this.getString(R.string.s2583), this.getString(R.string.s2584), this.getString(R.string.s2582), this.getString(R.string.s2585), this.getString(R.string.s2586)};
		final CharSequence[] threeIndexes = {"0", "1", "2"};
 		final CharSequence[] threeButtonLabels = {this.getString(R.string.s3541), this.getString(R.string.s2461), this.getString(R.string.s2462)};
 		final CharSequence[] sixButtonLabels = {this.getString(R.string.s3541), this.getString(R.string.s2461), this.getString(R.string.s2462), this.getString(R.string.s2463), this.getString(R.string.s2464), this.getString(R.string.s2467)};
		final CharSequence[] listOptionIndexes = {"0", "1", "2", "3"};
		final CharSequence[] listOptionLabels = {this.getString(R.string.s3173), this.getString(R.string.s3174), this.getString(R.string.s3175), this.getString(R.string.s3176)};
				
        // The longer side of the display in pixels bounds the top window's width and coordinates,
        // so the same ranges fit both orientations.
        final Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int size = Math.max(point.x, point.y);
		
		// Root screen built in code rather than from XML; each section below is a nested
		// PreferenceScreen added through addScreenByResId.
		screen = getPreferenceManager().createPreferenceScreen(this);
		
		// The download section keeps a reference because setupDownloadPrefs adds rows to it, and a
		// profile change removes and re-adds them.
		downloadScreen = addScreenByResId(screen, R.string.set01);
        downloadDirsPref = new Paths(this).addDownloadDir(downloadScreen, "DOWN_DIRS", downloadDirs);
        new CheckPref(this).add(downloadScreen, R.string.setb5, R.string.setb6, "DOWN_FILENEW", downloadFileNew);
		new CheckPref(this).add(downloadScreen, R.string.s3435, R.string.s3436, "DOWN_RESTART", downloadRestart);
		new CheckPref(this).add(downloadScreen, R.string.s2761, R.string.s2762, "DOWN_PROFLAG", downloadProFlag);
		// Keeps the profile chooser so setupDownloadPrefs can replace its summary when profiles
		// are off, and so it can be tied to DOWN_PROFLAG later.
		profilePref = new ChoicePref(this).add(downloadScreen, R.string.s2763, "DOWN_PROFILE", downloadProfile, downloads, switches);
		
		// Must run after profilePref exists, since its no-profile branch writes profilePref's
		// summary.
		setupDownloadPrefs();
		
		
		PreferenceScreen notifyScreen = addScreenByResId(screen, R.string.set78);
		new CheckPref(this).add(notifyScreen, R.string.s3540, R.string.s4001, "NOTE_MESS", noteMessage);
		new CheckPref(this).add(notifyScreen, R.string.set65, R.string.set92, "SERV_FLAG", serviceFlag);
		new CheckPref(this).add(notifyScreen, R.string.set66, R.string.set92, "NOTE_FLAG", noteFlag);
		// Option values do not follow the field numbers. "1" maps to noteWinow3, "2" to noteWinow4
		// and "3" to noteWinow2. The labels in fieldLabels are in that option order. Unchecked flags
		// add null, which the set keeps as a single null element.
		HashSet noteWinoValues = new HashSet(Arrays.asList(new String[]{(noteWinow1)?"0":null,(noteWinow3)?"1":null,(noteWinow4)?"2":null,(noteWinow2)?"3":null,(noteWinow5)?"4":null,(noteWinow6)?"5":null}));
		noteWinoPref = new MultiChoicePref(this).add(notifyScreen, R.string.s2592, noteWinoValues, fieldLabels , sixIndexes);
		// Field choices apply to the service notification or the notification flag, so the picker
		// is usable while either is on.
		noteWinoPref.setEnabled(serviceFlag || noteFlag);
		// Vibration sliders range 0 to 900; 0 shows the new41 text instead of a number with the
		// seta8 unit.
		vibrateAddPref = new Seeks(this,0,900).add(notifyScreen, R.string.new50, (vibrateAdd == 0)? getString(R.string.new41):vibrateAdd+" "+getString(R.string.seta8), "VIBR_ADD_2", vibrateAdd);
		vibrateFullPref = new Seeks(this,0,900).add(notifyScreen, R.string.new51, (vibrateFull == 0)? getString(R.string.new41):vibrateFull+" "+getString(R.string.seta8), "VIBR_FUL_2", vibrateFull);
		vibrateErrorPref = new Seeks(this,0,900).add(notifyScreen, R.string.new52, (vibrateError == 0)? getString(R.string.new41):vibrateError+" "+getString(R.string.seta8),"VIBR_ERR_2", vibrateError);
		// Started before the sound rows are built; what the thread loads is handled in
		// SoundLoaderThread.
		new SoundLoaderThread(this).start();
		// Any failure while building a sound row is swallowed so the rest of the screen still
		// builds; rows after the failing one in this block are then missing.
		try {
			createSoundPref().add(notifyScreen, R.string.set24, (soundAdd.length()==0)? getString(R.string.new41):Util.fileName(soundAdd), "SOND_ADD", soundAdd);
			createSoundPref().add(notifyScreen, R.string.set29, (soundFull.length()==0)? getString(R.string.new41):Util.fileName(soundFull), "SOND_FUL", soundFull);
			createSoundPref().add(notifyScreen, R.string.set30, (soundError.length()==0)? getString(R.string.new41):Util.fileName(soundError), "SOND_ERR", soundError);
		} catch (Throwable e){}

		
		PreferenceScreen scheduleScreen = addScreenByResId(screen, R.string.set86);
		new CheckPref(this).add(scheduleScreen, R.string.s2571, R.string.s2572, "SCHD_FLAG", scheduleFlag);
		scheduleStartPref = new Times(this).add(scheduleScreen, R.string.set13, "SCHD_START", scheduleStart);
		scheduleStopPref = new Times(this).add(scheduleScreen, R.string.set14, "SCHD_STOP", scheduleStop);
		if(Build.VERSION.SDK_INT < 20) new CheckPref(this).add(scheduleScreen , R.string.s2573, R.string.s4002, "SCHD_MOBI", scheduleMobile);
		new CheckPref(this).add(scheduleScreen, R.string.s2574, R.string.s4002, "SCHD_WIFI", scheduleWifi);
		new CheckPref(this).add(scheduleScreen, R.string.s3671, R.string.s3672, "SCHD_MODE", scheduleMode);
		new CheckPref(this).add(scheduleScreen, R.string.s2575, R.string.s2577, "SCHD_REPE", scheduleRepeat);
		new CheckPref(this).add(scheduleScreen, R.string.s2576, R.string.s2577, "SCHD_EXIT", scheduleExit);

		
		PreferenceScreen mainScreen = addScreenByResId(screen, R.string.set73);
		new CheckPref(this).add(mainScreen, R.string.set84, R.string.new35, "SERV_AUTO", serviceAuto);
		// 0 minutes shows the s3236 text; otherwise the summary reads new42, the number, then
		// new43.
		serviceStopPref = new Seeks(this,0,90).add(mainScreen, R.string.new40, (serviceStop == 0) ? getString(R.string.s3236) : getString(R.string.new42)+" "+serviceStop+" "+getString(R.string.new43), "SERV_STOP_2", serviceStop);		
		// Option values do not follow field numbers: "0"→downloadNext1, "1"→downloadNext2,
		// "2"→downloadNext4, "3"→downloadNext5, "4"→downloadNext3, in the same order as the
		// interval labels.
		HashSet intervalValues = new HashSet(Arrays.asList(new String[]{(downloadNext1)?"0":null,(downloadNext2)?"1":null,(downloadNext4)?"2":null,(downloadNext5)?"3":null,(downloadNext3)?"4":null}));
		intervalPref = new MultiChoicePref(this).add(mainScreen, R.string.set17, intervalValues, interval , interval1);
		// The list position stored in DOWN_ADD indexes addPlaces, which onSharedPreferenceChanged
		// uses again for the summary.
		addPref = new ChoicePref(this).add(mainScreen, R.string.setb7, "DOWN_ADD", downloadAdd, addPlaces, switches);
		new CheckPref(this).add(mainScreen, R.string.s2491, R.string.s2492, "_INTR_FLAG", introFlag);
		new CheckPref(this).add(mainScreen, R.string.s2493, R.string.s2494, "_INTR_SIZE", introSize);
		new CheckPref(this).add(mainScreen, R.string.s2431, R.string.s2432, "BRWR_AUTO", browserAuto);
		new CheckPref(this).add(mainScreen, R.string.s2241, R.string.s2242, "EDIT_FLAG", editFlag);
		new CheckPref(this).add(mainScreen, R.string.s2243, R.string.s2244, "EDIT_AUTO", editAuto);
		new CheckPref(this).add(mainScreen, R.string.set81, R.string.s4003, "WIFI_FLAG", wifiFlag);
		new CheckPref(this).add(mainScreen, R.string.set82, R.string.new36, "WIFI_AUTO", wifiAuto);
		// Battery threshold slider 0 to 90: 0 shows s3232, and any other value shows s3233
		// followed by the number and a percent sign.
		powerStopPref = new Seeks(this,0,90).add(mainScreen, R.string.s3231, (powerStop == 0) ? getString(R.string.s3232) : getString(R.string.s3233)+" "+powerStop+"%", "POWR_STOP", powerStop);		
		new CheckPref(this).add(mainScreen, R.string.set82, R.string.s3235, "POWR_AUTO", powerAuto);

		
		PreferenceScreen categoryScreen = addScreenByResId(screen, R.string.set15);
		new CheckPref(this).add(categoryScreen, R.string.set16, 0, "CATS_FLAG", categoriesFlag);
		// Sub-screens are titled with the current category names, and a name change later retitles
		// them in onSharedPreferenceChanged.
		archiveScreen = addScreenWithTitle(categoryScreen, nameArchive);
		programScreen = addScreenWithTitle(categoryScreen, nameProgram);
		videoScreen = addScreenWithTitle(categoryScreen, nameVideo);
		musicScreen = addScreenWithTitle(categoryScreen, nameMusic);
		imageScreen = addScreenWithTitle(categoryScreen, nameImage);
		textScreen = addScreenWithTitle(categoryScreen, nameText);
		otherScreen = addScreenWithTitle(categoryScreen, nameOther);
		
			nameArchivePref = new TextPref(this).add(archiveScreen , R.string.new22 , "NAME_ARCHIVE" , nameArchive);
			extsArchivePref = new TextPref(this).add(archiveScreen , R.string.new23, "EXTS_ARCHIVE_7" , extsArchive);
			
			nameProgramPref = new TextPref(this).add(programScreen , R.string.new22 ,"NAME_PROGRAM", nameProgram);
			extsProgramPref = new TextPref(this).add(programScreen , R.string.new23, "EXTS_PROGRAM_7" , extsProgram);
			
			nameVideoPref = new TextPref(this).add(videoScreen , R.string.new22 , "NAME_VIDEO" , nameVideo);
			extsVideoPref = new TextPref(this).add(videoScreen , R.string.new23 , "EXTS_VIDEO_7" , extsVideo);
			
			nameMusicPref = new TextPref(this).add(musicScreen , R.string.new22 , "NAME_MUSIC" , nameMusic);
			extsMusicPref = new TextPref(this).add(musicScreen , R.string.new23 , "EXTS_MUSIC_7" , extsMusic);
			
			nameImagePref = new TextPref(this).add(imageScreen , R.string.new22 , "NAME_IMAGE" , nameImage);
			extsImagePref = new TextPref(this).add(imageScreen , R.string.new23 , "EXTS_IMAGE_7" , extsImage);
			
			nameTextPref = new TextPref(this).add(textScreen , R.string.new22 , "NAME_TEXT" , nameText);
			extsTextPref = new TextPref(this).add(textScreen , R.string.new23 , "EXTS_TEXT_7" , extsText);
			
			nameOtherPref = new TextPref(this).add(otherScreen , R.string.new22 , "NAME_OTH" , nameOther);
			
			// Category folder rows pass mode 1 and the category name, which summaryFor uses again
			// when the name or path changes.
			pathArchivePref = new Paths(this).add(archiveScreen , R.string.set02 , "PATH_ARCHIVE" , pathArchive , 1 , nameArchive);
			pathProgramPref = new Paths(this).add(programScreen , R.string.set02 , "PATH_PROGRAM" , pathProgram , 1 , nameProgram);
			pathVideoPref = new Paths(this).add(videoScreen , R.string.set02 , "PATH_VIDEO" , pathVideo , 1 , nameVideo);
			pathMusicPref = new Paths(this).add(musicScreen , R.string.set02 , "PATH_MUSIC" , pathMusic , 1 , nameMusic);
			pathImagePref = new Paths(this).add(imageScreen , R.string.set02 , "PATH_IMAGE" , pathImage , 1 , nameImage);
			pathTextPref = new Paths(this).add(textScreen , R.string.set02 , "PATH_TEXT" , pathText , 1 , nameText);
			pathOtherPref = new Paths(this).add(otherScreen , R.string.set02 , "PATH_OTH" , pathOther , 1 , nameOther);
			
			
			final PreferenceScreen topScreen = addScreenByResId(screen, R.string.set48);
			new CheckPref(this).add(topScreen, R.string.set49, R.string.s4004, "TOPW_FLAG", topWindowFlag);
			// Same field-to-option mapping as the notification picker: "1"→option3, "2"→option4,
			// "3"→option2, so fieldLabels serves both.
			HashSet topWinoValues = new HashSet(Arrays.asList(new String[]{(topWindowOption1)?"0":null,(topWindowOption3)?"1":null,(topWindowOption4)?"2":null,(topWindowOption2)?"3":null,(topWindowOption5)?"4":null,(topWindowOption6)?"5":null}));
			topWinoPref = new MultiChoicePref(this).add(topScreen, R.string.s2592, topWinoValues, fieldLabels , sixIndexes);
			// Example on a 1080×1920 display: size is 1920, so width runs 1 to 1920 and X or Y run
			// 0 to 1919.
			topWidthPref = new Seeks(this,1,size).add(topScreen, R.string.set52, topWindowWidth+" "+getString(R.string.new26), "_TOPW_WIDTH", topWindowWidth);
			topHeightPref = new Seeks(this,1,128).add(topScreen, R.string.set51, topWindowHeight+" "+getString(R.string.new26), "_TOPW_HEIGHT", topWindowHeight);
			topSizePref = new Seeks(this,1,32).add(topScreen, R.string.set50, topWindowSize+" "+getString(R.string.new26), "_TOPW_SIZE", topWindowSize);
			topWindowTextColorPref = new Tones(this).add(topScreen, R.string.set58, "TOPW_TCOLR", topWindowTextColor);
			topWindowBackColorPref = new Tones(this).add(topScreen, R.string.set59, "TOPW_BCOLR", topWindowBackColor);
			topWindowProgColorPref = new Tones(this).add(topScreen, R.string.seta9, "TOPW_PCOLR", topWindowProgColor);
			// Opacity runs from 10 to 100 percent, so the window cannot be set fully transparent
			// from this slider.
			topAlphaPref = new Seeks(this,10,100).add(topScreen, R.string.set57, topWindowAlpha+"%", "_TOPW_ALPHA", topWindowAlpha);
			topHorizontalPref = new ChoicePref(this).add(topScreen, R.string.set53, "TOPW_HORI", topWindowHorizontal, button1, switches);
			topVerticalPref = new ChoicePref(this).add(topScreen, R.string.set54, "TOPW_VERT", topWindowVertical, button2, switches);
			// Coordinates are capped at size-1, so a position equal to the longer display side
			// cannot be chosen.
			topXPref = new Seeks(this,0,size-1).add(topScreen, R.string.set55, topWindowX+" "+getString(R.string.new26), "_TOPW_XCOORD", topWindowX);
			topYPref = new Seeks(this,0,size-1).add(topScreen, R.string.set56, topWindowY+" "+getString(R.string.new26), "_TOPW_YCOORD", topWindowY);
		
			
		PreferenceScreen colorScreen = addScreenByResId(screen, R.string.set79);
		// Changing this key triggers restartActivity through onSharedPreferenceChanged when it
		// differs from oldThemeIndex.
		new ChoicePref(this).add(colorScreen, R.string.s2311, "COLR_THEM_2", themeIndex, themes, switches);
		// Only the current theme's six colour rows are built, bound to either the LIGHT or the
		// BLACK keys; the other set is kept in storage but not editable until the theme changes.
		if (themeIndex == 0){
			this.mainColorPref = new Tones(this).add(colorScreen, R.string.s2769, "COLR_MAIN_LIGHT_2", mainLight);
			this.nameColorPref = new Tones(this).add(colorScreen, R.string.s2770, "COLR_NAME_LIGHT", nameLight);
			this.infoColorPref = new Tones(this).add(colorScreen, R.string.s2771, "COLR_INFO_LIGHT", infoLight);
			this.backColorPref = new Tones(this).add(colorScreen, R.string.s2772, "COLR_BACK_LIGHT", backLight);
			this.progColorPref = new Tones(this).add(colorScreen, R.string.s2773, "COLR_PROG_LIGHT", progLight);
			this.cretColorPref = new Tones(this).add(colorScreen, R.string.s2774, "COLR_CRET_LIGHT", cretLight);
		} else {
			this.mainColorPref = new Tones(this).add(colorScreen, R.string.s2769, "COLR_MAIN_BLACK_2", mainBlack);
			this.nameColorPref = new Tones(this).add(colorScreen, R.string.s2770, "COLR_NAME_BLACK", nameBlack);
			this.infoColorPref = new Tones(this).add(colorScreen, R.string.s2771, "COLR_INFO_BLACK", infoBlack);
			this.backColorPref = new Tones(this).add(colorScreen, R.string.s2772, "COLR_BACK_BLACK", backBlack);
			this.progColorPref = new Tones(this).add(colorScreen, R.string.s2773, "COLR_PROG_BLACK", progBlack);
			this.cretColorPref = new Tones(this).add(colorScreen, R.string.s2774, "COLR_CRET_BLACK", cretBlack);
		}
		// Inflated with no parent only to test for the act_contex view; it is not attached to this
		// activity.
		mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
		if(mainView != null){
			// Layouts with a context bar offer six buttons, the others three
			HashSet contextValues = (mainView.findViewById(R.id.act_contex) != null)
					? new HashSet(Arrays.asList(new String[]{(colorButton1)?"0":null,(colorButton2)?"1":null,(colorButton3)?"2":null,(colorButton4)?"3":null,(colorButton5)?"4":null,(colorButton6)?"5":null}))
					: new HashSet(Arrays.asList(new String[]{(colorButton11)?"0":null,(colorButton12)?"1":null,(colorButton13)?"2":null}));
			contextPref = new MultiChoicePref(this).add(colorScreen, R.string.s3670, contextValues, (mainView.findViewById(R.id.act_contex) != null)? sixButtonLabels : threeButtonLabels,(mainView.findViewById(R.id.act_contex) != null)? sixIndexes :threeIndexes);
		}
		// A straight mapping: "0" to "3" correspond to listOption1 to listOption4 in order.
		HashSet listOptionValues = new HashSet(Arrays.asList(new String[]{(listOption1)?"0":null,(listOption2)?"1":null,(listOption3)?"2":null,(listOption4)?"3":null}));
		listOptionsPref = new MultiChoicePref(this).add(colorScreen, R.string.s3172, listOptionValues, listOptionLabels , listOptionIndexes);
		
				
		PreferenceScreen dataScreen = addScreenByResId(screen, R.string.s2411);
		// Data rows pass mode 2 with a suggested file name built from app_main; each click
		// listener receives this activity.
		new Paths(this).add(dataScreen, R.string.s2412, "DATA_IMP0", dataImport0, 2, Util.getString(R.string.app_main)+".txt" ).setListener(new ImportTxtClickListener(this));
		new Paths(this).add(dataScreen, R.string.s2413, "DATA_IMP1", dataImport1, 2, Util.getString(R.string.app_main)+".db" ).setListener(new BackupDbClickListener(this));
		// The backup and restore rows for the database both use DATA_IMP1, so they read and write
		// one shared path; the XML pair likewise shares DATA_IMP2.
		new Paths(this).add(dataScreen, R.string.s2414, "DATA_IMP1", dataImport1, 2, Util.getString(R.string.app_main)+".db" ).setListener(new RestoreDbClickListener(this));
		new Paths(this).add(dataScreen, R.string.s2415, "DATA_IMP2", dataImport2, 2, Util.getString(R.string.app_main)+".xml" ).setListener(new BackupXmlClickListener(this));
		new Paths(this).add(dataScreen, R.string.s2416, "DATA_IMP2", dataImport2, 2, Util.getString(R.string.app_main)+".xml" ).setListener(new RestoreXmlClickListener(this));
		// Action rows are plain sub-screens whose click listener does the work instead of opening
		// a screen.
		addScreenByResId(dataScreen, R.string.s2417).setOnPreferenceClickListener(new ResetSettingsClickListener(this));
		addScreenByResId(dataScreen, R.string.s3630).setOnPreferenceClickListener(new DataFolderClickListener(this));
		
		
		PreferenceScreen browserScreen = addScreenByResId(screen, R.string.s2463);
		new CheckPref(this).add(browserScreen , R.string.s3663, 0 ,"BROW_HIST", browserHistory);
		new CheckPref(this).add(browserScreen , R.string.s3660, 0, "BROW_FIND", browserFind);
		new CheckPref(this).add(browserScreen , R.string.s3662, 0, "BROW_JAVA", browserJava);
		new CheckPref(this).add(browserScreen , R.string.s3661, 0, "BROW_IMAG", browserImages);
		new CheckPref(this).add(browserScreen , R.string.s3664, 0, "BROW_DESK", browserDesktop);
		// The left-hand option row is added only when the edit_maxline resource equals 4.
		if(Util.appContext.getResources().getInteger(R.integer.edit_maxline) == 4) new CheckPref(this).add(browserScreen , R.string.s4061, R.string.s4062, "BROW_LEFT", browserLeft);
		
		
		PreferenceScreen aboutScreen = addScreenByResId(screen, R.string.s2291);
		// Information rows are disabled so they cannot be clicked and serve only to show their
		// summaries.
		PreferenceScreen versionScreen = addScreenByResId(aboutScreen, R.string.act34); 
		versionScreen.setSummary(Util.getVersion());
		versionScreen.setEnabled(false);
		PreferenceScreen infoScreen1 = addScreenByResId(aboutScreen, R.string.act31); 
		infoScreen1.setSummary( R.string.act42);
		infoScreen1.setEnabled(false);
		PreferenceScreen infoScreen2 = addScreenByResId(aboutScreen, R.string.act41); 
		infoScreen2.setSummary(R.string.act43 );
		infoScreen2.setEnabled(false);
		PreferenceScreen infoScreen3 = addScreenByResId(aboutScreen, R.string.act47); 
		infoScreen3.setSummary(R.string.act48 );
		infoScreen3.setEnabled(false);
		addScreenByResId(aboutScreen, R.string.s2764).setOnPreferenceClickListener(new FeedbackClickListener(this));
		addScreenByResId(aboutScreen, R.string.s2765).setOnPreferenceClickListener(new RateAppClickListener(this));
		addScreenByResId(aboutScreen, R.string.s2766).setOnPreferenceClickListener(new MoreAppsClickListener(this));
		
		// Dependencies are set after this, once every keyed row sits in the attached hierarchy,
		// because setDependency finds the controlling row by key.
		setPreferenceScreen(screen);
		
		// A dependent row is greyed out while its controlling checkbox is off, so the profile,
		// schedule, Wi-Fi, edit and top-window rows follow their switches.
		profilePref.setDependency("DOWN_PROFLAG");
		scheduleStartPref.setDependency("SCHD_FLAG");
		scheduleStopPref.setDependency("SCHD_FLAG");
		if(Build.VERSION.SDK_INT < 20) screen.findPreference("SCHD_MOBI").setDependency("SCHD_FLAG");
		screen.findPreference("WIFI_AUTO").setDependency("WIFI_FLAG");
		screen.findPreference("EDIT_AUTO").setDependency("EDIT_FLAG");
		screen.findPreference("SCHD_WIFI").setDependency("SCHD_FLAG");
		screen.findPreference("SCHD_REPE").setDependency("SCHD_FLAG");
		screen.findPreference("SCHD_EXIT").setDependency("SCHD_FLAG");
		screen.findPreference("SCHD_MODE").setDependency("SCHD_FLAG");
		topWinoPref.setDependency("TOPW_FLAG");
		topSizePref.setDependency("TOPW_FLAG");
		topWidthPref.setDependency("TOPW_FLAG");
		topHeightPref.setDependency("TOPW_FLAG");
		topHorizontalPref.setDependency("TOPW_FLAG");
		topVerticalPref.setDependency("TOPW_FLAG");
		topXPref.setDependency("TOPW_FLAG");
		topYPref.setDependency("TOPW_FLAG");
		topAlphaPref.setDependency("TOPW_FLAG");
		screen.findPreference("TOPW_TCOLR").setDependency("TOPW_FLAG");
		screen.findPreference("TOPW_BCOLR").setDependency("TOPW_FLAG");
		screen.findPreference("TOPW_PCOLR").setDependency("TOPW_FLAG");
		// Whole category sub-screens depend on CATS_FLAG, so their names, extensions and folders
		// cannot be opened while categories are off.
		archiveScreen.setDependency("CATS_FLAG");
		programScreen.setDependency("CATS_FLAG");
		videoScreen.setDependency("CATS_FLAG");
		musicScreen.setDependency("CATS_FLAG");
		imageScreen.setDependency("CATS_FLAG");
		textScreen.setDependency("CATS_FLAG");
		otherScreen.setDependency("CATS_FLAG");	
		
		
		// Multi-choice rows get listeners that receive their label arrays, which they need to turn
		// chosen option values into text.
		this.intervalPref.setOnPreferenceChangeListener(new DownloadNextChangeListener(this,interval));
		this.noteWinoPref.setOnPreferenceChangeListener(new NoteWinoChangeListener(this,fieldLabels));
		this.topWinoPref.setOnPreferenceChangeListener(new TopWinoChangeListener(this,fieldLabels));
		// sixButtonLabels begins with the same three labels as threeButtonLabels, so one label array serves both the
		// three-choice and six-choice layouts.
		this.contextPref.setOnPreferenceChangeListener(new ColorButtonChangeListener(this,sixButtonLabels));
		this.listOptionsPref.setOnPreferenceChangeListener(new ListOptionsChangeListener(this,listOptionLabels));
	}

	/**
	 * Resolves the title through Util.getString, which depends on Util.appContext having been set
	 * in onCreate.
	 */
	private PreferenceScreen addScreenByResId(PreferenceScreen preferenceScreen, int titleId)
	{
		return addScreenWithTitle(preferenceScreen, Util.getString(titleId));
	}

	/**
	 * Every section uses the pref_item layout and is appended at the end of its parent, so the
	 * call order sets the on-screen order.
	 */
	private PreferenceScreen addScreenWithTitle(PreferenceScreen preferenceScreen, String title)
	{
		PreferenceScreen ret = getPreferenceManager().createPreferenceScreen(this);
		ret.setLayoutResource(R.layout.pref_item);
		ret.setTitle(title);
		preferenceScreen.addPreference(ret);
		return ret;
	}
	
	/**
	 * Each sound row gets its own SummaryChangeListener for this activity before add is called on
	 * it.
	 */
	private SoundPref createSoundPref()
	{
		SoundPref ret = new SoundPref(this);
		ret.setOnPreferenceChangeListener(new SummaryChangeListener(this));
		return ret;
	}

	// Builds the download limits for the active profile: mobile or Wi-Fi when profiles are on, otherwise the shared one
	private void setupDownloadPrefs() {
		// switches1 holds seven values "0" to "6", one for each user-agent choice; "6" is the one
		// that enables the custom text row.
		final CharSequence[] switches = {"0" , "1"};
		final CharSequence[] switches1 = {"0", "1", "2", "3", "4", "5", "6"};
		final CharSequence[] algorithm = {getString(R.string.s3393), getString(R.string.s3394)};
		// downloadProfile 0 selects the mobile keys and any other value the Wi-Fi keys; with
		// profiles off the shared 3GWF keys are used.
		if(downloadProFlag) {
			if(downloadProfile == 0){
				// Limits: 1 to 3 parallel downloads, 1 to 9 threads, and speed 16 to 961, where
				// 961 shows "MAX".
				loadsPref = new Seeks(this,1,3).add(downloadScreen, R.string.set04, downloadLoads3g+" "+getString(R.string.new24), "DOWN_LOADS_3G", downloadLoads3g);
				threadsPref = new Seeks(this,1,9).add(downloadScreen, R.string.set69, downloadThreads3g+" "+getString(R.string.new25), "DOWN_THREADS_3G", downloadThreads3g);
				speedPref = new Seeks(this,16,961).add(downloadScreen, R.string.s3330, (downloadSpeed3g == 961) ? "MAX" : Util.formatLimit(downloadSpeed3g), "_DOWN_SPEED_3G", downloadSpeed3g);
				minSizePref = new SizePref(this).add(downloadScreen, R.string.set72, (downloadMinSize3g == 0) ? getString(R.string.new41) : downloadMinSize3g+" "+getString(R.string.seta2), "DOWN_MINSIZE_3G", downloadMinSize3g);
				errorsPref = new SizePref(this).add(downloadScreen, R.string.setb1, (downloadErrors3g == 0) ? getString(R.string.new41) : downloadErrors3g+" "+getString(R.string.setb2), "DOWN_ERRORS_3G", downloadErrors3g);
				timeoutPref = new SizePref(this).add(downloadScreen, R.string.setb3, (downloadTimeout3g == 0) ? getString(R.string.new41) : downloadTimeout3g+" "+getString(R.string.setb4), "DOWN_TIMEOUT_3G", downloadTimeout3g);
				algorithmPref = new ChoicePref(this).add(downloadScreen, R.string.s3101, "DOWN_ALGORITM_3G", downloadAlgorithm3g, algorithm, switches);
				userAgentPref = new ChoicePref(this).add(downloadScreen, R.string.s3100, "DOWN_USERAGENT_3G", downloadUserAgent3g, Util.userAgentLabels, switches1);
				// All three branches share DOWN_CUSTOM, so one custom user-agent text serves every
				// profile.
				customPref = new TextPref(this).addWithTitle(downloadScreen, getString(R.string.s3392)+" "+getString(R.string.s3100), "DOWN_CUSTOM" , downloadCustom);
				customPref.setEnabled((downloadUserAgent3g == 6));
			}
			else{
					loadsPref = new Seeks(this,1,3).add(downloadScreen, R.string.set04, downloadLoadsWf+" "+getString(R.string.new24), "DOWN_LOADS_WF", downloadLoadsWf);
					threadsPref = new Seeks(this,1,9).add(downloadScreen, R.string.set69, downloadThreadsWf+" "+getString(R.string.new25), "DOWN_THREADS_WF", downloadThreadsWf);
					speedPref = new Seeks(this,16,961).add(downloadScreen, R.string.s3330, (downloadSpeedWf == 961) ? "MAX" : Util.formatLimit(downloadSpeedWf), "_DOWN_SPEED_WF", downloadSpeedWf);
					minSizePref = new SizePref(this).add(downloadScreen, R.string.set72, (downloadMinSizeWf == 0) ? getString(R.string.new41) : downloadMinSizeWf+" "+getString(R.string.seta2), "DOWN_MINSIZE_WF", downloadMinSizeWf);
					errorsPref = new SizePref(this).add(downloadScreen, R.string.setb1, (downloadErrorsWf == 0) ? getString(R.string.new41) : downloadErrorsWf+" "+getString(R.string.setb2), "DOWN_ERRORS_WF", downloadErrorsWf);
					timeoutPref = new SizePref(this).add(downloadScreen, R.string.setb3, (downloadTimeoutWf == 0) ? getString(R.string.new41) : downloadTimeoutWf+" "+getString(R.string.setb4), "DOWN_TIMEOUT_WF", downloadTimeoutWf);
					algorithmPref = new ChoicePref(this).add(downloadScreen, R.string.s3101, "DOWN_ALGORITM_WF", downloadAlgorithmWf, algorithm, switches);
					userAgentPref = new ChoicePref(this).add(downloadScreen, R.string.s3100, "DOWN_USERAGENT_WF", downloadUserAgentWf, Util.userAgentLabels, switches1);
					customPref = new TextPref(this).addWithTitle(downloadScreen, getString(R.string.s3392)+" "+getString(R.string.s3100), "DOWN_CUSTOM" , downloadCustom);
					customPref.setEnabled(((downloadUserAgentWf == 6)));
				}
		}
			else {
				// With profiles off, the disabled profile row shows s2711 instead of the chosen
				// profile's name.
				profilePref.setSummary(R.string.s2711);
				loadsPref = new Seeks(this,1,3).add(downloadScreen, R.string.set04, downloadLoads3gWf+" "+getString(R.string.new24), "DOWN_LOADS_3GWF", downloadLoads3gWf);
				threadsPref = new Seeks(this,1,9).add(downloadScreen, R.string.set69, downloadThreads3gWf+" "+getString(R.string.new25), "DOWN_THREADS_3GWF", downloadThreads3gWf);
				speedPref = new Seeks(this,16,961).add(downloadScreen, R.string.s3330, (downloadSpeed3gWf == 961) ? "MAX" : Util.formatLimit(downloadSpeed3gWf), "_DOWN_SPEED_3GWF", downloadSpeed3gWf);
				minSizePref = new SizePref(this).add(downloadScreen, R.string.set72, (downloadMinSize3gWf == 0) ? getString(R.string.new41): downloadMinSize3gWf+" "+getString(R.string.seta2), "DOWN_MINSIZE_3GWF", downloadMinSize3gWf);
				errorsPref = new SizePref(this).add(downloadScreen, R.string.setb1, (downloadErrors3gWf == 0) ? getString(R.string.new41): downloadErrors3gWf+" "+getString(R.string.setb2), "DOWN_ERRORS_3GWF", downloadErrors3gWf);
				timeoutPref = new SizePref(this).add(downloadScreen, R.string.setb3, (downloadTimeout3gWf == 0) ? getString(R.string.new41) : downloadTimeout3gWf+" "+getString(R.string.setb4), "DOWN_TIMEOUT_3GWF", downloadTimeout3gWf);
				algorithmPref = new ChoicePref(this).add(downloadScreen, R.string.s3101, "DOWN_ALGORITM_3GWF", downloadAlgorithm3gWf, algorithm, switches);
				userAgentPref = new ChoicePref(this).add(downloadScreen, R.string.s3100, "DOWN_USERAGENT_3GWF", downloadUserAgent3gWf, Util.userAgentLabels, switches1);
				customPref = new TextPref(this).addWithTitle(downloadScreen, getString(R.string.s3392)+" "+getString(R.string.s3100), "DOWN_CUSTOM" , downloadCustom);
				customPref.setEnabled(((downloadUserAgent3gWf == 6)));
			}
	}
	
	@Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key){
		
		// Reloads first so the statics already hold the new value when summaries below are built
		// from them.
		applyPreferences();
		// Replaces the static editor with one taken from the prefs passed in, which the SERV_FLAG
		// case uses for its write-back.
		prefsEditor = prefs.edit();
		
		final CharSequence[] algorithm = {getString(R.string.s3393), getString(R.string.s3394)};
        final CharSequence[] downloads = { this.getString(R.string.s2652),  this.getString(R.string.s2653) };
		final CharSequence[] button1 = { this.getString(R.string.set61), this.getString(R.string.set62) };
 		final CharSequence[] button2 = { this.getString(R.string.set63), this.getString(R.string.set64) };
 		final CharSequence[] addPlaces = { this.getString(R.string.setb8), this.getString(R.string.setb9) };
		
		// Each case refreshes only the rows or state tied to that key; keys without a case still
		// get the full reload above.
		switch(key) {
		
		
		case "DOWN_DIRS": {
			this.downloadDirsPref.setSummary(downloadDirs);
			// The warning (choice 5) appears only if notices are on, Util.isKitKat() holds and the
			// new folder equals Util.extraDir exactly.
			if(noteKitKat) if(Util.isKitKat()) if(Util.extraDir.compareTo(downloadDirs) == 0)AlertHelper.showChoice(5);
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_FILENEW": {
			// The notice (choice 1) appears only when the new-file option was just turned off and
			// its notice is enabled.
			if(noteNewFile) if(!downloadFileNew) AlertHelper.showChoice(1);
		} break;
		
		case "DOWN_RESTART": {
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_PROFLAG": {
			DownloadStore.onLoadsChanged();
			Main.refreshDrawerAdapter();
		} 
		// falls through to rebuild the download limits
		case "DOWN_PROFILE": {
			// downloadProfile is 0 or 1 here, indexing the two profile labels.
			this.profilePref.setSummary(downloads[downloadProfile]);
			// The nine download rows are removed before setupDownloadPrefs runs, because it
			// appends new rows; without this the old set would stay beside the new one.
			downloadScreen.removePreference(loadsPref);
			downloadScreen.removePreference(threadsPref);
			downloadScreen.removePreference(speedPref);
			downloadScreen.removePreference(minSizePref);
			downloadScreen.removePreference(errorsPref);
			downloadScreen.removePreference(timeoutPref);
			downloadScreen.removePreference(userAgentPref);
			downloadScreen.removePreference(algorithmPref);
			downloadScreen.removePreference(customPref);
			setupDownloadPrefs();
		} break;
		
		case "DOWN_CUSTOM": {
			this.customPref.setSummary(downloadCustom);
		} break;
		
		case "DOWN_LOADS_3G": {
			// The number of parallel downloads changed, so DownloadStore is told before the drawer
			// refreshes.
			this.loadsPref.setSummary(downloadLoads3g+" "+getString(R.string.new24));
			DownloadStore.onLoadsChanged();
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_THREADS_3G": {
			this.threadsPref.setSummary(downloadThreads3g+" "+getString(R.string.new25));
			Main.refreshDrawerAdapter();
		} break;
		
		// The slider top 961 is shown as "MAX"; other values go through Util.formatLimit.
		case "_DOWN_SPEED_3G": {
			this.speedPref.setSummary((downloadSpeed3g == 961) ? "MAX" : Util.formatLimit(downloadSpeed3g));
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_MINSIZE_3G": {
			this.minSizePref.setSummary((downloadMinSize3g == 0) ? getString(R.string.new41) : downloadMinSize3g+" "+getString(R.string.seta2));
		} break;
		
		case "DOWN_ERRORS_3G": {
			this.errorsPref.setSummary((downloadErrors3g == 0) ? getString(R.string.new41) : downloadErrors3g+" "+getString(R.string.setb2));
		} break;
		
		case "DOWN_TIMEOUT_3G": {
			this.timeoutPref.setSummary((downloadTimeout3g == 0) ? getString(R.string.new41) : downloadTimeout3g+" "+getString(R.string.setb4));
		} break;
		
		case "DOWN_LOADS_WF": {
			this.loadsPref.setSummary(downloadLoadsWf+" "+getString(R.string.new24));
			DownloadStore.onLoadsChanged();
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_THREADS_WF": {
			this.threadsPref.setSummary(downloadThreadsWf+" "+getString(R.string.new25));
			Main.refreshDrawerAdapter();
		} break;
		
		case "_DOWN_SPEED_WF": {
			this.speedPref.setSummary((downloadSpeedWf == 961) ? "MAX" : Util.formatLimit(downloadSpeedWf));
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_MINSIZE_WF": {
			this.minSizePref.setSummary((downloadMinSizeWf == 0) ? getString(R.string.new41) : downloadMinSizeWf+" "+getString(R.string.seta2));
		} break;
		
		case "DOWN_ERRORS_WF": {
			this.errorsPref.setSummary((downloadErrorsWf == 0) ? getString(R.string.new41) : downloadErrorsWf+" "+getString(R.string.setb2));
		} break;
		
		case "DOWN_TIMEOUT_WF": {
			this.timeoutPref.setSummary((downloadTimeoutWf == 0) ? getString(R.string.new41) : downloadTimeoutWf+" "+getString(R.string.setb4));
		} break;
		
		case "DOWN_LOADS_3GWF": {
			this.loadsPref.setSummary(downloadLoads3gWf+" "+getString(R.string.new24));
			DownloadStore.onLoadsChanged();
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_THREADS_3GWF": {
			this.threadsPref.setSummary(downloadThreads3gWf+" "+getString(R.string.new25));
			Main.refreshDrawerAdapter();
		} break;
		
		case "_DOWN_SPEED_3GWF": {
			this.speedPref.setSummary((downloadSpeed3gWf == 961) ? "MAX" : Util.formatLimit(downloadSpeed3gWf));
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_MINSIZE_3GWF": {
			this.minSizePref.setSummary((downloadMinSize3gWf == 0) ? getString(R.string.new41) : downloadMinSize3gWf+" "+getString(R.string.seta2));
		} break;
		
		case "DOWN_ERRORS_3GWF": {
			this.errorsPref.setSummary((downloadErrors3gWf == 0) ? getString(R.string.new41) : downloadErrors3gWf+" "+getString(R.string.setb2));
		} break;
		
		case "DOWN_TIMEOUT_3GWF": {
			this.timeoutPref.setSummary((downloadTimeout3gWf == 0) ? getString(R.string.new41) : downloadTimeout3gWf+" "+getString(R.string.setb4));
		} break;
		
		case "DOWN_USERAGENT_3G": {
			// The stored user-agent value indexes Util.userAgentLabels directly. Choosing index 6
			// enables the custom text row.
			this.userAgentPref.setSummary(Util.userAgentLabels[downloadUserAgent3g]);
			customPref.setEnabled(((downloadUserAgent3g == 6)));
		} break;
		
		case "DOWN_ALGORITM_3G": {
			this.algorithmPref.setSummary(algorithm[downloadAlgorithm3g]);
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_USERAGENT_WF": {
			this.userAgentPref.setSummary(Util.userAgentLabels[downloadUserAgentWf]);
			customPref.setEnabled(((downloadUserAgentWf == 6)));
		} break;
		
		case "DOWN_ALGORITM_WF": {
			this.algorithmPref.setSummary(algorithm[downloadAlgorithmWf]);
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_USERAGENT_3GWF": {
			this.userAgentPref.setSummary(Util.userAgentLabels[downloadUserAgent3gWf]);
			customPref.setEnabled(((downloadUserAgent3gWf == 6)));
		} break;
		
		case "DOWN_ALGORITM_3GWF": {
			this.algorithmPref.setSummary(algorithm[downloadAlgorithm3gWf]);
			Main.refreshDrawerAdapter();
		} break;
		
		case "DOWN_ADD": {
			// downloadAdd is 0 or 1 and picks one of the two place labels.
			addPref.setSummary(addPlaces[downloadAdd]);
		} break;
		
	
		
		case "SCHD_FLAG": {
			// The planning notice (choice 3) appears only when scheduling was just turned on and
			// its notice is enabled.
			if(notePlanning) if(scheduleFlag) AlertHelper.showChoice(3);
			Main.refreshDrawerAdapter();
		} break;
		
		case "SCHD_START": {
			this.scheduleStartPref.setSummary(scheduleStart);
		} break;
		
		case "SCHD_STOP": {
			this.scheduleStopPref.setSummary(scheduleStop);
		} break;
		
		
		case "SERV_FLAG": {
			// The toast appears when the value differs from the one at onCreate; switching back to
			// the original value shows none, since the snapshot is not updated.
			if(oldServiceFlag != serviceFlag) Util.showToast(R.string.set93);
			if(noteNotificationIcon) if(!serviceFlag) AlertHelper.showChoice(2);
			// Turning the service flag off while the stop delay is 0 sets the delay to 11, and
			// turning it back on with 11 restores 0; other delays are left as the user set them.
			if(!serviceFlag && serviceStop == 0) {
				serviceStop = 11;
				prefsEditor.putInt("SERV_STOP_2", serviceStop).commit();
				this.serviceStopPref.setSummary(getString(R.string.new42)+" "+serviceStop+" "+getString(R.string.new43));
				this.serviceStopPref.setDefaultValue(serviceStop);
			}
			else if(serviceFlag && serviceStop == 11) {
				serviceStop = 0;
				prefsEditor.putInt("SERV_STOP_2", serviceStop).commit();
				this.serviceStopPref.setSummary(this.getString(R.string.s3236));
				this.serviceStopPref.setDefaultValue(serviceStop);
			}
			// Re-evaluated here and under NOTE_FLAG, because either flag can enable the field
			// picker.
			this.noteWinoPref.setEnabled(serviceFlag || noteFlag);
		} break;
		
		case "SERV_STOP_2": {
			this.serviceStopPref.setSummary((serviceStop == 0) ? getString(R.string.s3236) : getString(R.string.new42)+" "+serviceStop+" "+getString(R.string.new43));
		} break;
		
		case "POWR_STOP": {
			this.powerStopPref.setSummary((powerStop == 0) ? getString(R.string.s3232) : getString(R.string.s3233)+" "+powerStop+"%");
		} break;
		
		
		case "WIFI_AUTO": {
			// The toast compares against the value from onCreate, just as SERV_FLAG does.
			if(oldWifiAuto != wifiAuto) Util.showToast(R.string.set93);
		} break;
		
		case "WIFI_FLAG": {
			Main.refreshDrawerAdapter();
		} break;
		
		case "NOTE_FLAG":{
			// Turning notifications off clears existing ones at once.
			if(!noteFlag) DownloadStore.clearNotifications();
			Main.refreshDrawerAdapter();
			this.noteWinoPref.setEnabled(serviceFlag || noteFlag);
		} break;
		
		case "NOTE_MESS":{
			Main.refreshDrawerAdapter();
		} break;
		
		case "VIBR_ADD_2": {
			// The new length is played back with Util.vibrate, so moving the slider gives a
			// preview.
			this.vibrateAddPref.setSummary((Pref.vibrateAdd == 0) ? getString(R.string.new41) : vibrateAdd+" "+getString(R.string.seta8));
			Util.vibrate(Pref.vibrateAdd);
		} break;
		
		case "VIBR_FUL_2": {
			this.vibrateFullPref.setSummary((Pref.vibrateFull == 0) ? getString(R.string.new41) : vibrateFull+" "+getString(R.string.seta8));
			Util.vibrate(Pref.vibrateFull);
		} break;
		
		case "VIBR_ERR_2": {
			this.vibrateErrorPref.setSummary((Pref.vibrateError == 0) ? getString(R.string.new41) : vibrateError+" "+getString(R.string.seta8));
			Util.vibrate(Pref.vibrateError);
		} break;
		
		
		case "CATS_FLAG": {
			Main.refreshDrawerAdapter();
		} break;
		
		case "NAME_ARCHIVE":{
			// A rename updates three things: the folder summary, the name row and the sub-screen
			// title; the other categories below do the same.
			pathArchivePref.setSummary(pathArchivePref.summaryFor(nameArchive));
			nameArchivePref.setSummary(nameArchive);
			archiveScreen.setTitle(nameArchive);
		} break;
		
		case "EXTS_ARCHIVE_7": {
			this.extsArchivePref.setSummary(extsArchive);
		} break;
		
		case "PATH_ARCHIVE":{
			pathArchivePref.setSummary(pathArchivePref.summaryFor(nameArchive));
		} break;
		
		case "NAME_PROGRAM":{
			pathProgramPref.setSummary(pathProgramPref.summaryFor(nameProgram));
			nameProgramPref.setSummary(nameProgram);
			programScreen.setTitle(nameProgram);
		} break;
		
		case "EXTS_PROGRAM_7": {
			extsProgramPref.setSummary(extsProgram);
		} break;
		
		case "PATH_PROGRAM":{
			pathProgramPref.setSummary(pathProgramPref.summaryFor(nameProgram));
		} break;
		
		case "NAME_VIDEO":{
			pathVideoPref.setSummary(pathVideoPref.summaryFor(nameVideo));
			nameVideoPref.setSummary(nameVideo);
			videoScreen.setTitle(nameVideo);
		} break;
		
		case "EXTS_VIDEO_7": {
			extsVideoPref.setSummary(extsVideo);
		} break;
		
		case "PATH_VIDEO":{
			pathVideoPref.setSummary(pathVideoPref.summaryFor(nameVideo));
		} break;
		
		case "NAME_MUSIC":{
			pathMusicPref.setSummary(pathMusicPref.summaryFor(nameMusic));
			nameMusicPref.setSummary(nameMusic);
			musicScreen.setTitle(nameMusic);
		} break;
		
		case "EXTS_MUSIC_7": {
			extsMusicPref.setSummary(extsMusic);
		} break;
		
		case "PATH_MUSIC":{
			pathMusicPref.setSummary(pathMusicPref.summaryFor(nameMusic));
		} break;
		
		case "NAME_IMAGE":{
			pathImagePref.setSummary(pathImagePref.summaryFor(nameImage));
			nameImagePref.setSummary(nameImage);
			imageScreen.setTitle(nameImage);
		} break;
		
		case "EXTS_IMAGE_7": {
			extsImagePref.setSummary(extsImage);
		} break;
		
		case "PATH_IMAGE":{
			pathImagePref.setSummary(pathImagePref.summaryFor(nameImage));
		} break;
		
		case "NAME_TEXT":{
			pathTextPref.setSummary(pathTextPref.summaryFor(nameText));
			nameTextPref.setSummary(nameText);
			textScreen.setTitle(nameText);
		} break;
		
		case "EXTS_TEXT_7": {
			extsTextPref.setSummary(extsText);
		} break;
		
		case "PATH_TEXT":{
			pathTextPref.setSummary(pathTextPref.summaryFor(nameText));
		} break;
		
		case "NAME_OTH":{
			pathOtherPref.setSummary(pathOtherPref.summaryFor(nameOther));
			nameOtherPref.setSummary(nameOther);
			otherScreen.setTitle(nameOther);
		} break;
		
		case "PATH_OTH":{
			pathOtherPref.setSummary(pathOtherPref.summaryFor(nameOther));
		} break;
			
		
		
		
		case "TOPW_FLAG": {
			// Each top-window setting clears Back.started, the position keys included.
			Back.started = false;
			Main.refreshDrawerAdapter();
		} break;
		
		case "_TOPW_SIZE": {
				topSizePref.setSummary(topWindowSize+" "+getString(R.string.new26));
				Back.started = false;
		} break;
		
		case "_TOPW_WIDTH": {
				topWidthPref.setSummary(topWindowWidth+" "+getString(R.string.new26));
				Back.started = false;
		} break;
		
		case "_TOPW_HEIGHT": {
				topHeightPref.setSummary(topWindowHeight+" "+getString(R.string.new26));
				Back.started = false;
		} break;
		
		case "TOPW_TCOLR": {
				topWindowTextColorPref.setSummary(colorToString(topWindowTextColor));
				Back.started = false;
		} break;
		
		case "TOPW_BCOLR": {
				topWindowBackColorPref.setSummary(colorToString(topWindowBackColor));
				Back.started = false;
		} break;
		
		case "TOPW_PCOLR": {
				topWindowProgColorPref.setSummary(colorToString(topWindowProgColor));
				Back.started = false;
		} break;
		
		case "_TOPW_ALPHA": {
				topAlphaPref.setSummary(topWindowAlpha+"%");
				Back.started = false;
		} break;

		case "TOPW_HORI": {
				topHorizontalPref.setSummary(button1[topWindowHorizontal]);
				Back.started = false;
		} break;
		
		case "TOPW_VERT": {
				topVerticalPref.setSummary(button2[topWindowVertical]);
				Back.started = false;
		} break;
		
		case "_TOPW_XCOORD": {
				topXPref.setSummary(topWindowX+" "+getString(R.string.new26));
				Back.started = false;
		} break;
		
		case "_TOPW_YCOORD": {
				topYPref.setSummary(topWindowY+" "+getString(R.string.new26));
				Back.started = false;
		} break;

		// Option flags have no summary of their own; the multi-choice row's listener handles the
		// text.
		case "TOPW_WINO1":
		case "TOPW_WINO2":
		case "TOPW_WINO3":
		case "TOPW_WINO4":
		case "TOPW_WINO5":
		case "TOPW_WINO6": Back.started = false; break;

		
			
		case "COLR_THEM_2": {
			// A real theme change rebuilds the activity, since setTheme has effect only before
			// super.onCreate.
			if(oldThemeIndex != themeIndex) restartActivity(this);
		} break;
		
		// Colour summaries go through colorToString; only the rows of the theme that was active at
		// onCreate exist.
		case "COLR_MAIN_LIGHT_2": this.mainColorPref.setSummary(colorToString(mainLight)); break;
		case "COLR_NAME_LIGHT": this.nameColorPref.setSummary(colorToString(nameLight)); break;
		case "COLR_INFO_LIGHT": this.infoColorPref.setSummary(colorToString(infoLight)); break;
		case "COLR_PROG_LIGHT": this.progColorPref.setSummary(colorToString(progLight)); break;
		case "COLR_BACK_LIGHT": this.backColorPref.setSummary(colorToString(backLight)); break;
		case "COLR_CRET_LIGHT": this.cretColorPref.setSummary(colorToString(cretLight)); break;
		
		case "COLR_MAIN_BLACK_2": this.mainColorPref.setSummary(colorToString(mainBlack)); break;
		case "COLR_NAME_BLACK": this.nameColorPref.setSummary(colorToString(nameBlack)); break;
		case "COLR_INFO_BLACK": this.infoColorPref.setSummary(colorToString(infoBlack)); break;
		case "COLR_PROG_BLACK": this.progColorPref.setSummary(colorToString(progBlack)); break;
		case "COLR_BACK_BLACK": this.backColorPref.setSummary(colorToString(backBlack)); break;
		case "COLR_CRET_BLACK": this.cretColorPref.setSummary(colorToString(cretBlack)); break;
		
		// Browser options are pushed to Web at once; the left-hand option changes the layout
		// instead.
		case "BROW_DESK":
		case "BROW_FIND":
		case "BROW_HIST":
		case "BROW_IMAG":
		case "BROW_JAVA": Web.updateSettings(); break;
		
		case "BROW_LEFT": Web.updateLayout(); break;
		
		default: break;
	}
}
	
	
	@Override
    protected void onRestoreInstanceState (Bundle savedInstanceState){
		// If the saved state cannot be restored, the activity closes instead of crashing.
		try {
			super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable e) {
        	this.finish();
        }
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference){
        // The superclass opens a nested screen as a dialog; the code after this restyles that
        // dialog.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // The dialog gets a new drawable made from the activity background's constant state, so
        // nested screens match the theme without sharing one drawable object; any failure, such as
        // a missing background, is ignored.
        if(preference != null) if(preference instanceof PreferenceScreen) if(((PreferenceScreen) preference).getDialog() != null)
        	try {
	        	((PreferenceScreen) preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
        	}
        	catch(Throwable th){}
        // False is returned whatever was clicked.
        return false;
    }
	
	// The download folder when the screen was left; the folder row's APath changes it meanwhile.
	private String pausedDirs;

	@Override
    protected void onResume(){
        // Registered here and removed in onPause, so no listener outlives the visible screen.
        super.onResume();
        // The change listener is only registered while the screen is in the foreground. Of the
        // changes made while it is paused, only a new download folder is handled here.
        this.screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if(pausedDirs != null && !pausedDirs.equals(downloadDirs)) onSharedPreferenceChanged(this.screen.getSharedPreferences(), "DOWN_DIRS");
    }
	
    @Override
    protected void onPause(){
        // Remembered so onResume can notice a folder change made while the screen was paused.
        pausedDirs = downloadDirs;
        this.screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Closes any open notice so it does not outlive the paused screen.
        AlertHelper.dismissDialog();
        super.onPause();
    }

	/**
	 * Formats an ARGB colour as 0x plus its RGB hex digits; 0 prints as "Transparent".
	 */
	public static String colorToString(int color)
	{
		// Example: 0xFF336699 minus 0xFF000000 gives 0x336699, printed as "0x336699"; toHexString
		// adds no leading zeros, so 0xFF0000FF prints as "0xFF".
		return (color == 0) ? "Transparent" : (color == 0xFF000000) ? "0x000000" : "0x" + Integer.toHexString(color - 0xFF000000).toUpperCase();
	}
	
	/**
	 * Relaunches the activity with its own intent and no transition animation, so onCreate runs
	 * again and applies the stored theme.
	 */
	static void restartActivity(final Activity c) 
    {
        // The original intent is reused, so the new instance starts with the same extras.
        Intent intent = c.getIntent();
        c.overridePendingTransition( 0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        c.finish();
        c.overridePendingTransition( 0, 0);
        c.startActivity(intent);
    }

	/**
	 * Picks a set by network rather than by the chosen screen profile: profiles on with mobile
	 * data gives the 3G value, on with no mobile data gives Wi-Fi, and off gives the shared value.
	 */
	public static int getLoads()
	{
		return downloadProFlag ? Util.isMobile() ? downloadLoads3g : downloadLoadsWf : downloadLoads3gWf;
	}
	
	public static int getThreads()
	{
		return downloadProFlag ? Util.isMobile() ? downloadThreads3g : downloadThreadsWf : downloadThreads3gWf;
	}
	
	/**
	 * Returns the raw slider value, where 961 is the value the screen shows as "MAX".
	 */
	public static int getSpeed()
	{
		return downloadProFlag ? Util.isMobile() ? downloadSpeed3g : downloadSpeedWf : downloadSpeed3gWf;
	}
	
	public static int getMinSize()
	{
		return downloadProFlag ? Util.isMobile() ? downloadMinSize3g : downloadMinSizeWf : downloadMinSize3gWf;
	}
	
	public static int getErrors()
	{
		return downloadProFlag ? Util.isMobile() ? downloadErrors3g : downloadErrorsWf : downloadErrors3gWf;
	}
	
	public static int getTimeout()
	{
		return downloadProFlag ? Util.isMobile() ? downloadTimeout3g : downloadTimeoutWf : downloadTimeout3gWf;
	}
	
	public static int getUserAgent()
	{
		return downloadProFlag ? Util.isMobile() ? downloadUserAgent3g : downloadUserAgentWf : downloadUserAgent3gWf;
	}
	
	public static int getAlgorithm()
	{
		return downloadProFlag ? Util.isMobile() ? downloadAlgorithm3g : downloadAlgorithmWf : downloadAlgorithm3gWf;
	}
	
	/**
	 * Updates the static and the stored key for the set that getLoads would read at this moment,
	 * so the two agree after the call.
	 */
	public static void setLoads(int i)
	{
		String key;
		if(downloadProFlag)
		{
			if(Util.isMobile())
			{
				key = "DOWN_LOADS_3G";
				downloadLoads3g = i;
			}
			else
			{
				key = "DOWN_LOADS_WF";
				downloadLoadsWf = i;
			}
		}
		else
		{
			key = "DOWN_LOADS_3GWF";
			downloadLoads3gWf = i;
		}
		// The write goes through the default prefs; if the settings screen is open, its listener
		// picks it up and refreshes the summary.
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt(key, i).commit();
	}
	
	public static void setThreads(int i)
	{
		String key;
		if(downloadProFlag)
		{
			if(Util.isMobile())
			{
				key = "DOWN_THREADS_3G";
				downloadThreads3g = i;
			}
			else
			{
				key = "DOWN_THREADS_WF";
				downloadThreadsWf = i;
			}
		}
		else
		{
			key = "DOWN_THREADS_3GWF";
			downloadThreads3gWf = i;
		}
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt(key, i).commit();
	}
	
	public static void setSpeed(int i)
	{
		String key;
		if(downloadProFlag)
		{
			if(Util.isMobile())
			{
				key = "_DOWN_SPEED_3G";
				downloadSpeed3g = i;
			}
			else
			{
				key = "_DOWN_SPEED_WF";
				downloadSpeedWf = i;
			}
		}
		else
		{
			key = "_DOWN_SPEED_3GWF";
			downloadSpeed3gWf = i;
		}
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt(key, i).commit();
	}
	
	public static void setAlgorithm(int i)
	{
		String key;
		if(downloadProFlag)
		{
			if(Util.isMobile())
			{
				key = "DOWN_ALGORITM_3G";
				downloadAlgorithm3g = i;
			}
			else
			{
				key = "DOWN_ALGORITM_WF";
				downloadAlgorithmWf = i;
			}
		}
		else
		{
			key = "DOWN_ALGORITM_3GWF";
			downloadAlgorithm3gWf = i;
		}
		// Stored as a string because the loader reads this key with getString; an int here would
		// make that read throw ClassCastException.
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putString(key, i+"").commit();
	}
		
	/**
	 * Writes the eight notice flags together in a single synchronous commit, from the current
	 * statics.
	 */
	public static void saveNoteSettings()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit();
		editor.putBoolean("NOTE_BIGSIZE", noteBigSize);
		editor.putBoolean("NOTE_BADLINK", noteBadLink);
		editor.putBoolean("NOTE_SETBROW", noteSetBrowser);
		editor.putBoolean("NOTE_URLBROW", noteUrlBrowser);
		editor.putBoolean("NOTE_NOTICON", noteNotificationIcon);
		editor.putBoolean("NOTE_PLANING", notePlanning);
		editor.putBoolean("NOTE_NEWFILE", noteNewFile);
		editor.putBoolean("NOTE_KITKATE", noteKitKat);
		editor.commit();
	}
	
	/**
	 * Stores the path before updating the static, so storage and memory match once it returns.
	 */
	public static void setDownloadDirs(String string)
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putString("DOWN_DIRS", string).commit();
		downloadDirs = string.substring(0);
	}
	
	/**
	 * Defaults to true until disableLeftMenu stores false; nothing in this class sets it back.
	 */
	public static boolean isLeftMenu()
	{
        return PreferenceManager.getDefaultSharedPreferences(Util.appContext).getBoolean("LEFT_MENU", true);
	}
	
	public static void disableLeftMenu()
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putBoolean("LEFT_MENU", false).commit();
	}
	
	/**
	 * Reads just the theme key, so code that runs before a full load can still pick the right
	 * style.
	 */
	public static void loadTheme()
	{
        themeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(Util.appContext).getString("COLR_THEM_2", "1"));
	}
	
	
	/**
	 * A MAIN_APP value above 3 overrides the stored rating and returns 9; for example 3.5 gives 9,
	 * while 3.0 returns RATE_APP4 (default 0).
	 */
	public static int getRateApp()
	{
		if(PreferenceManager.getDefaultSharedPreferences(Util.appContext).getFloat("MAIN_APP", 0) > 3) return 9;
        return PreferenceManager.getDefaultSharedPreferences(Util.appContext).getInt("RATE_APP4", 0);
	}
	
	public static void setRateApp(int rate)
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt("RATE_APP4", rate).commit();
	}
	
	/**
	 * Once setMainAdsShown has stored true, this returns 9 whatever RATE_ADS8 holds.
	 */
	public static int getRateAds()
	{
		if(PreferenceManager.getDefaultSharedPreferences(Util.appContext).getBoolean("MAIN_ADS1", false)) return 9;
        return PreferenceManager.getDefaultSharedPreferences(Util.appContext).getInt("RATE_ADS8", 0);
	}
	
	public static void setRateAds(int rate)
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt("RATE_ADS8", rate).commit();
	}
	
	/**
	 * Only the value's comparison with 3 in getRateApp is used in this class.
	 */
	public static void setMainApp(float value)
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putFloat("MAIN_APP", value).commit();
	}
	
	/**
	 * Sets MAIN_ADS1 for good; no method here clears it.
	 */
	public static void setMainAdsShown()
	{
		PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putBoolean("MAIN_ADS1", true).commit();
	}
}
