/*
 * Decodes one oscilloscope frame, held as an int array of byte values, into display strings and
 * chart points. Oscilloscope validates the frame and writes its readings into public static fields
 * shared with other code. It fills Multimeter.series1 with the waveform and, in FFT mode,
 * Multimeter.series2 with the spectrum. It returns an empty string on success, otherwise a fixed
 * text or an exception message. The instance lists maindata, FFTdata and Fret are never cleared,
 * so they grow with each call.
 */
package com.norribex.androidclient.MultimeterCloud;

import com.norribex.androidclient.DrawCurver.Multimeter;

import java.util.ArrayList;
import java.util.List;

public class OscilloscopeResolve99s {

	/**
	 * Static fields are shared by all instances and overwritten by each frame; a frame rejected
	 * midway, such as one with a zero period, leaves them partly updated.
	 */
	public static String Time = "";//时间
	public static String OscilloscopeStatus = "";//此刻示波器的状态
	public static int page=0;//所在页数  
	public static String Vp_p  = "";//垂直档位:Vp-p
	public static String Vpp  = "";//垂直档位:交流和直流
	public static String Frequency  = "";//水平档位：频率
	public static String SamplingRate = "";// 水平档位：采样率
	public static int TriggerIco=0;//触发电平
	public static String SpeedSign ="";//滤波：快慢速标识
	public static String OscMeterID="";
	
	List<Double> maindata   = new ArrayList<Double>();//链表（有序）
	List<Double> FFTdata   = new ArrayList<Double>();
	
	List<String> Fret =  new ArrayList<String>();
	
	/**
	 * Expects byte values with 224, 224 at the start and 225, 225 at the end and at least 382
	 * entries; the waveform reads indexes 82 to 381.
	 */
	public String Oscilloscope (int[] bytes) {
		int byteleng = bytes.length;
		
		if (byteleng >= 382 && bytes[0] == 224 &&  bytes[1]==224 && bytes[byteleng-2] ==225 && bytes[byteleng-1] ==225) {
			
			// 采样率
			String[] SamplingRateSample ={"","500Sps","1KSa/s","2KSa/s","5KSa/s","10KSa/s","20KSa/s","50KSa/s","100KSa/s","200KSa/s","500KSa/s",
										"1MSa/s","2MSa/s","5MSa/s","10MSa/s","20MSa/s","50MSa/s","100MSa/s"};
			// Vpp
			String[] VppSamples ={"","100 V/div","50.00 V/div","20.00 V/div","10.00 V/div","5.00 V/div","2.00 V/div","1.00 V/div","0.50 V/div",
									"200.0 mV/div","100.0 mV/div","50.00 mV/div"};
			String[] DEL_B = {"", "HOLD", "REC", "FFT"};
			
			int[] vooParameter = {0, 40, 20, 8, 4, 20, 8, 4, 2, 8, 8, 8};
			int[] smbyet = {0,50000,12500,250000,500000,125000,2500000,50000,12500,250000,500000,1250000,2500000,500000,1250000,250000,50000,100000};
			int[] frepdata = {0,2,5,10,20,50,100,200,5,10,20,50,100,20,50,100,200,200} ; 
			
			double[] maindatavpp = {0.0,100,50,20,10,5,2,1,0.5,200,100,50};
			
			// Guards the table lookups below, which index 4, 18 and 12 entries by bytes 2, 3 and
			// 4. FFT mode requires 512 values because the spectrum loop reads up to index 511.
			if (bytes[2] < 0 || bytes[2] >= DEL_B.length
					|| bytes[3] < 0 || bytes[3] >= SamplingRateSample.length
					|| bytes[4] < 0 || bytes[4] >= VppSamples.length
					|| (bytes[2] == 3 && byteleng < 512)) {
				return "数据不完整";
			}
			
			//全部转字符
			Time = "20"+bytes[43]+"-"+bytes[44]+"-"+bytes[45]+" "+bytes[46]+":"+bytes[47]+":"+bytes[48];
			OscilloscopeStatus = DEL_B[bytes[2]];
			if (bytes[2] == 2){
				page = bytes[21];
			}
			
			double voodata = 0 ; //垂直值
			if (OscilloscopeStatus.equals("FFT")) {
				voodata = bytes[14] << 8 | bytes[15];
			}else{
				// Example: bytes[4] of 7 (1.00 V/div) has parameter 4, so a difference of 50 gives
				// 100, which the branch below divides by 100 into "1.0V".
				voodata = (bytes[9]-bytes[10]) * vooParameter[bytes[4]]/2 ; //垂直值
			}
			// Indexes 0 to 4 divide by 10 and keep one decimal, 5 to 8 divide by 100 and keep two,
			// and 9 to 11 print a whole number of mV.
			if (bytes[4]<= 4) {
				voodata = voodata/10;
				String temp = String.valueOf((int)(voodata *10)/10.0);//String生成
				Vp_p = temp + "V";
				
			}else  if (bytes[4]<= 8) {
				voodata = voodata/100;
				String temp = String.valueOf((int)(voodata *100)/100.0);//String生成
				Vp_p = temp + "V";
			}else  if (bytes[4]<= 11) {
				String temp = String.valueOf((int)(voodata));//String生成
				Vp_p = temp + "mV";
			}
			Vpp = VppSamples[bytes[4]]; // 垂直分辨率
			if (bytes[11] == 0) {      //交流和直流 
				Vpp = "AC "+Vpp;
			}else{
				Vpp = "DC "+Vpp ;
			}
			
			//频率
			double smdata = 0 ; 
			if (OscilloscopeStatus.equals("FFT")) {
				smdata = bytes[16] << 8 | bytes[17];//Unsigned
			}else{
				// Difference of two big-endian 16-bit counts; zero is rejected because it is the
				// divisor below. Example: index 1 gives 50000 / 100 = 500, which is under 1000, so
				// 50.0Hz is shown.
				int period = (bytes[34] << 8 | bytes[35]) - (bytes[32] << 8 | bytes[33]);
				if (period == 0) {
					return "数据不完整";
				}
				smdata = smbyet[bytes[3]]/ period;
			}
				if (bytes[3]<= 6) {
					if (smdata < 1000) {
						smdata = smdata/10 ;
					}else{
						smdata = smdata/100 ;
					}
					String temp = String.valueOf((int)(smdata *100)/100.0);//String生成
					Frequency = temp + "Hz";
					
				}else  if (bytes[3] <= 12) {
					if (smdata<1000) {
						smdata = smdata/100 ;
					}else{
						smdata = smdata/1000 ;
					}
					String temp = String.valueOf((int)(smdata *1000)/1000.0);//String生成
					Frequency = temp + "KHz";
				}else  if (bytes[3] <= 14) {
					smdata = smdata/10 ;
					String temp = String.valueOf((int)(smdata *100)/100.0);//String生成
					Frequency = temp + "KHz";
				}else  if (bytes[3] <= 15) {
					if (smdata<1000) {
						smdata = smdata/1000 ;
					}else{
						smdata = smdata/10000 ;
					}
					String temp = String.valueOf((int)(smdata *10000)/10000.0);//String生成
					Frequency = temp + "MHz";
				}else {
					if (smdata < 1000) {
						smdata = smdata/10 ;
					}else{
						smdata = smdata/100 ;
					}
					String temp = String.valueOf((int)(smdata *1000)/1000.0);//String生成
					Frequency = temp + "MHz";
				}
				
			SamplingRate = SamplingRateSample[bytes[3]];
			TriggerIco = bytes[21];
			if (bytes[13] == 0) {      //快慢速
				SpeedSign = "Fast";
			}else{
				SpeedSign = "Slow" ;
			}
			
			// Both series are cleared on each accepted frame, so a non-FFT frame also empties the
			// spectrum.
			Multimeter.series1.clear();
			Multimeter.series2.clear();
			// 波形显示：按垂直档位换算，左移82个点
			try {
				for (int i = 82; i < 382; i++) {
					// Values are centred on 135 and scaled by the volts-per-division value over
					// 25: at index 7 (1 V/div) a byte of 160 gives 25 * 0.04 = 1.0, and x runs
					// from 0 to 299.
					double tempmaindata= (bytes[i] - 135 ) *(maindatavpp[bytes[4]]/25) ;
					maindata.add(tempmaindata);
					Multimeter.series1.add(i-82,tempmaindata);
				}
			} catch (Exception e) {
				String dd = e.getMessage();
				return dd;
			}
				
			// The 120 spectrum points at indexes 392 to 511 are centred on 58. Each label is
			// frepdata times the point number; for example, index 3 gives 10 * 5 = 50 at point 5,
			// shown as 0.5KHz.
			if (bytes[2] == 3) {// FFT显示
				int j = 0;// x轴坐标数据
				for (int i = 392; i < 512; i++) {
					double tempFFTdata = (bytes[i] - 58) *(maindatavpp[bytes[4]]/25);
					FFTdata.add(tempFFTdata);
					String tempstr ;
					double tempFrepdata = frepdata[bytes[3]]*(j++) ;
					
					if (bytes[3] <= 2) { // 赫兹单位
						String temp = String.valueOf((int) tempFrepdata);// String生成
						tempstr =  temp + "Hz";
					} else if (bytes[3] <= 7) {
						tempFrepdata = tempFrepdata /100;
						String temp = String.valueOf((int) (tempFrepdata * 100) / 100.0);// String生成
						tempstr =  temp + "KHz";
					}else if (bytes[3] <= 12) {
						tempFrepdata = tempFrepdata /10;
						String temp = String.valueOf((int) (tempFrepdata * 10) / 10.0);// String生成
						tempstr =  temp + "KHz";
					}else {
						tempFrepdata = tempFrepdata /1000;
						String temp = String.valueOf((int) (tempFrepdata * 1000) / 1000.0);// String生成
						tempstr =  temp + "MHz";
					}
					Fret.add(tempstr);
					Multimeter.series2.add(i-392, tempFFTdata, "", "", tempstr, String.valueOf(tempFFTdata));// 频率转换，FFT画波实现
				}
			}
		
			return "";
		}else{
			
			return "数据不完整";  //已污染的数据异常
		}
		
	} 
	
}
