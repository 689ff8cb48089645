/*
 * Runs one Wi-Fi scan for a WifiScanner. It registers the scanner for the scan-results broadcast
 * and asks WifiManager to scan. If the request is refused or throws, it finishes at once with the
 * cached results. It also posts a 3-second timeout on the main looper, which delivers an empty
 * list if the scanner is still marked as scanning.
 */
package app.scan;

import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class WifiScanTask implements Runnable {

	public final WifiScanner scanner;

	public WifiScanTask(WifiScanner scanner){
		this.scanner = scanner;
	}

	@Override
	public void run() {
		try{
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// Registered before startScan() so a fast results broadcast is not missed.
			scanner.context.registerReceiver(scanner, intentFilter);
			if(!scanner.wifiManager.startScan()){
				scanner.finishScan();
			}
		}catch(Exception e){
			scanner.finishScan();
			Log.e("HTTP_WIRELESS_SCANNER", "scan error: " + e.getMessage());
		}
		try{
			new Handler(scanner.context.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// finishScan() clears this flag, so a scan that already finished is not
					// delivered a second time by the timeout.
					if(scanner.scanning){
						scanner.scanning = false;
						scanner.deliverResults(new ArrayList<ScanResult>());
						scanner.stopListening();
					}
				}
			}, 3000);
			Log.i("HTTP_WIRELESS_SCANNER", "scan abborted");
		}catch(Exception e){
			Log.e("HTTP_WIRELESS_SCANNER", "scan abbortion: " + e.getMessage());
		}
	}

}
