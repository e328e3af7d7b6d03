/*
 * Decodes one multimeter packet into display strings and numeric readings. The constructor copies
 * the int buffer and stores the packet's measurement type and file type in static fields, and
 * ReleasePacket then sends it to one handler for that type. Each handler clears the strings, reads
 * flag bits, little-endian floats, four-character unit text and BCD times at fixed offsets, fixes
 * units and scale through CorrectUnitShow, and formats values with FloatToString, showing "OL"
 * when a value exceeds the range. Log transfers span several instances: a message packet stores
 * the start time and clears the static lists, and later data packets add time-stamped readings to
 * them. Callers read results through the getters after ReleasePacket.
 */
package com.norribex.meterprotocal;

import android.util.Log;

import com.norribex.androidclient.MultimeterCloud.OscilloscopeResolve99s;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DT99Sprotocal {
	//save last measure type
	public static byte measuretype;
	/**
	 * Static like measuretype, so every instance sees the type set by the most recently
	 * constructed one.
	 */
	public static byte filetype;
	public static final byte MEASURE_CURRENT=0x01;	//Current
	public static final byte MEASURE_MAXMIN=0x02;	//Max | Min
	public static final byte MEASURE_REL=0x03;		//REL
	public static final byte MEASURE_PEAK=0x04;		//PeakMax | PeakMin
	public static final byte MEASURE_DCAC=0x05;		//DC | AC
	public static final byte MEASURE_ACDB=0x06;		//VAC | dB
	public static final byte MEASURE_HZ=0x07;
	public static final byte MEASURE_OSC=0x08;
	/**
	 * Log packets are decoded in order, so keep MEASURE_LOGMSG before MEASURE_LOGDATA: the message
	 * packet clears the lists and sets logstarttime, which the data packets then use.
	 */
	public static final byte MEASURE_LOGMSG=0x09;	//need logtimelist logdatalist
	public static final byte MEASURE_LOGDATA=0x0A;	//need logtimelist logdatalist
	
	public static final byte FILE_LOGSIG=0x0C;
	public static final byte FILE_RT=0x0D;
	public static final byte FILE_LOG=0x0E;
	public static final byte FILE_OSC=0x0B;
	public static String logstarttime;
	/**
	 * Parallel to logtimelist: entry n of each list belongs to the same reading. Both are static
	 * and shared by all instances.
	 */
	public static List<String> logdatalist=new LinkedList<String>();
	public static List<String> logtimelist=new LinkedList<String>();
	
	/**
	 * Indexed by the function byte of a packet, databuf[2]. Unused codes map to "", and a code
	 * above 0x19 throws ArrayIndexOutOfBoundsException.
	 */
	static final String arrayfun[]={
		"",//0x00
		"VAC", //0x01
		"VDC", //0x02
		"mVDC", //0x03
		"RES",//0x04
		"CAP",//0x05
		"TEMP",//0x06
		"ADC",//0x07
		"mADC",//0x08
		"uADC",//0x09
		"",//0x0a
		"mVAC", //0x0b
		"AAC", //0x0c
		"mAAC",//0x0d
		"uAAC",//0x0e
		"Diode",//0x0f
		"HZ",//0x10
		"VAC",//0x11
		"",//0x12
		"",//0x13
		"",//0x14
		"DC+AC(V)",	//0x15
		"DC+AC(mV)",//0x16
		"DC+AC(A)", //0x17
		"DC+AC(mA)",//0x18	
		"DC+AC(uA)" //0x19	
	};
	/**
	 * Each element is expected to hold one unsigned byte, 0..255. The BCD arithmetic and the
	 * shift-and-OR assembly below depend on that.
	 */
	int[] databuf;
	boolean flag_bai,flag_lo,flag_diodesign,flag_part,flag_cf;
	String strdatavalue,strunit,strfun,strchannel,
		strautosign,strpeaksign,strmaxminsign,strholdsign,
		strmaxvalue,strminvalue,stravgvalue,
		maximumsign,minimumsign,averagesign,
		strmaxunit,strminunit,stravgunit,
		strmaxtime,strmintime,stravgtime,
		startrectime;
	String strrefvalue,strrelvalue,
		strrefsign,strrelsign,strrefunit,strrelunit;
	String stracunit;
	String stracvalue;
	String stracdcsign;
	String strdbvalue,strdbunit;
	String strhzunit,strhzvalue;
	double m_dbvalue,m_dcvalue,m_acvalue,m_acdcvalue,m_hzvalue;
	
	double m_mainvalue,m_maxvalue,m_minvalue,m_avgvalue;
	double m_refvalue,m_relvalue;
	double m_range,m_coef,m_coefmax,m_coefmin,m_coefavg;
	
	/**
	 * Decimal places passed to FloatToString for the main, max, min and average values.
	 */
	int point,pointmax,pointmin,pointavg;
	int logsamprate,logrectime,logdatanum,logpacketnum;
	OscilloscopeResolve99s oscilloscop=new OscilloscopeResolve99s();
		
	/**
	 * Writing the static measuretype here means a second construction before ReleasePacket would
	 * change which handler the first instance runs.
	 */
	public DT99Sprotocal(int[] buffer,byte mtype,byte ftype)
	{
		databuf=new int[buffer.length];
		//save this time measure type
		measuretype=mtype;
		filetype=ftype;
		System.arraycopy(buffer, 0, databuf, 0, databuf.length);
	}
	/**
	 * An unknown type runs no handler, so InitialString is never called and the string getters
	 * return null on a fresh instance.
	 */
	public void ReleasePacket() throws ParseException
	{	
		switch (measuretype) {
		case MEASURE_CURRENT:
			AnalyzeCurrentData();
			break;
		case MEASURE_MAXMIN:
			AnalyzeMaxminData();
			break;
		case MEASURE_REL:
			AnalyzeRelData();
			break;
		case MEASURE_PEAK:
			AnalyzePeakData();
			break;
		case MEASURE_DCAC:
			AnalyzeDCACData();
			break;
		case MEASURE_ACDB:
			AnalyzeACDBData();
			break;
		case MEASURE_HZ:
			AnalyzeHZData();
			break;
		case MEASURE_OSC:
			AnalyzeOscData();
			break;
		case MEASURE_LOGMSG:
			AnalyzeLogMsg();
			break;
		case MEASURE_LOGDATA:
			AnalyzeLogData();
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Layout: byte 2 is the function, byte 3 holds flags (bit0 hold, bit1 manual range, bit2 lo),
	 * bytes 4..7 are the reading, 8..11 the range, 12..15 the unit text and 16 the decimal field.
	 */
	void AnalyzeCurrentData()
	{
		float tempvalue[]=new float[2];
		int i;
		
		InitialString();
		
		//function
		strfun=arrayfun[databuf[2]];
		//holdsign
		if((databuf[3]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		if((databuf[3]&0x02)!=0)
		{
			strautosign="Manual Range";
		}
		else
		{
			strautosign="Auto Range";
		}
		//lo
		if((databuf[3]&0x04)!=0)
		{
			flag_lo=true;
		}
		else
		{
			flag_lo=false;
		}
		// ByteToFloat reads big-endian, so each 4-byte field is fed highest offset first: bytes
		// 4..7 are sent as 7,6,5,4, which makes the packet's floats little-endian.
		for(i=0;i<2;i++)
		{
			byte bt[] = {(byte) databuf[i*4+7], (byte) databuf[i*4+6], (byte) databuf[i*4+5], (byte) databuf[i*4+4]};
			tempvalue[i]=ByteToFloat(bt);
		}
		m_mainvalue=tempvalue[0];
		m_range=tempvalue[1];
		
		byte bt[]={(byte)databuf[12],(byte)databuf[13],(byte)databuf[14],(byte)databuf[15]};
		strunit=ByteToString(bt);
		strunit=strunit.trim();
		
		// Decimal places are 5 minus the field, so a field of 2 gives three decimals.
		point=5-databuf[16];
		
		// Set to 1 before CorrectUnitShow, because that method only overwrites the coefficient for
		// scaled units such as "ko" or "uF".
		m_coef=1;
		CorrectUnitShow();
		
		// Dividing both reading and range by the same coefficient keeps the overload test
		// consistent. For example, "ko" with a raw 4700 gives 4.7.
		m_mainvalue=m_mainvalue/m_coef;
		m_range=m_range/m_coef;

		if(Math.abs(m_mainvalue)>Math.abs(m_range))
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);
		}
		

	}
	void AnalyzeMaxminData()
	{
		// Unlike the other handlers, this packet carries a separate unit text and decimal count
		// for each of main, max, min and average.
		String tempstr[]=new String[4];	 
		float tempvalue[]=new float[5];
		int i;
		
		InitialString();
		
		strmaxminsign="Min Max";
		maximumsign="Maximun";
		minimumsign="Minimum";
		averagesign="Average";
		//function			
		strfun=arrayfun[databuf[2]];
		//holdsign
		if((databuf[3]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		strautosign="";
		//lo
		if((databuf[3]&0x04)!=0)
		{
			flag_lo=true;
		}
		else
		{
			flag_lo=false;
		}
		for(i=0;i<5;i++)
		{
			byte bt[] = {(byte) databuf[i*4+7], (byte) databuf[i*4+6], (byte) databuf[i*4+5], (byte) databuf[i*4+4]};
			tempvalue[i]=ByteToFloat(bt);
		}
		m_mainvalue=tempvalue[0];
		m_maxvalue=tempvalue[1];
		m_minvalue=tempvalue[2];
		m_avgvalue=tempvalue[3];
		m_range=tempvalue[4];
		
		// Byte 24 packs four 2-bit decimal fields. For 0x1B (binary 00011011), bits 0-1 give main
		// 5-3=2, bits 2-3 give max 5-2=3, bits 4-5 give min 5-1=4, and bits 6-7 give average
		// 5-0=5.
		point=5-(databuf[24]&0x03);
		pointmax=5-((databuf[24]>>2)&0x03);
		pointmin=5-((databuf[24]>>4)&0x03);
		pointavg=5-((databuf[24]>>6)&0x03);
		
		// All four coefficients are reset here, since CorrectUnitShow sets each one only when its
		// own unit needs scaling.
		m_coef=1;
		m_coefmax=1;
		m_coefmin=1;
		m_coefavg=1;

		for(i=0;i<4;i++)
		{
			// Unit text is read in forward order, unlike the reversed float fields.
			byte bt[]={(byte)databuf[i*4+25],(byte)databuf[i*4+26],(byte)databuf[i*4+27],(byte)databuf[i*4+28]};
			tempstr[i]=ByteToString(bt);
			tempstr[i]=tempstr[i].trim();
		}
		strunit=tempstr[0];
		strmaxunit=tempstr[1];
		strminunit=tempstr[2];
		stravgunit=tempstr[3];
		
		// Must run after all four units are read so that max, min and average get their own
		// coefficient and symbol too.
		CorrectUnitShow();
		
		m_mainvalue=m_mainvalue/m_coef;
		m_maxvalue=m_maxvalue/m_coefmax;
		m_minvalue=m_minvalue/m_coefmin;
		m_avgvalue=m_avgvalue/m_coefavg;
		// The range is in the main value's unit, so overload compares in one unit.
		m_range=m_range/m_coef;
		// Each byte is packed BCD: tens digit in the high nibble, units in the low. For 0x59,
		// 89/16*10 + 89%16 = 50 + 9 = 59.
		strmaxtime=String.format("%02d:%02d:%02d", 
				databuf[41]/16*10+databuf[41]%16,
				databuf[42]/16*10+databuf[42]%16,
				databuf[43]/16*10+databuf[43]%16
				);
		strmintime=String.format("%02d:%02d:%02d", 
				databuf[44]/16*10+databuf[44]%16,
				databuf[45]/16*10+databuf[45]%16,
				databuf[46]/16*10+databuf[46]%16
				);
		stravgtime=String.format("%02d:%02d:%02d", 
				databuf[47]/16*10+databuf[47]%16,
				databuf[48]/16*10+databuf[48]%16,
				databuf[49]/16*10+databuf[49]%16
				);
		// Byte 50 is printed third, so the output order is bytes 51/52/50 and then the time from
		// bytes 53..55.
		startrectime=String.format("%02d/%02d/%02d  %02d:%02d:%02d", 
				databuf[51]/16*10+databuf[51]%16,   
				databuf[52]/16*10+databuf[52]%16,
				databuf[50]/16*10+databuf[50]%16,
				databuf[53]/16*10+databuf[53]%16,
				databuf[54]/16*10+databuf[54]%16,
				databuf[55]/16*10+databuf[55]%16
				);
		if(Math.abs(m_mainvalue)>Math.abs(m_range))	
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);
		}
				
		if(Math.abs(m_maxvalue)>Math.abs(m_range))
		{
			strmaxvalue="OL";
		}
		else
		{
			strmaxvalue=FloatToString(m_maxvalue,pointmax);
		}
		
		if(Math.abs(m_minvalue)>Math.abs(m_range))
		{
			strminvalue="OL";
		}
		else
		{
			strminvalue=FloatToString(m_minvalue,pointmin);
		}
		
		if(Math.abs(m_avgvalue)>Math.abs(m_range))
		{
			stravgvalue="OL";
		}
		else
		{
			stravgvalue=FloatToString(m_avgvalue,pointavg);
		}	
	}
	
	/**
	 * Flag bits differ from the current-value packet: bit2 is the percent flag and bit3 is lo. The
	 * floats come in the order relative, reference, reading, range.
	 */
	void AnalyzeRelData()
	{
		float tempvalue[]=new float[4];
		int i;
		
		InitialString();
		
		//function
		strfun=arrayfun[databuf[2]];
		//holdsign
		if((databuf[3]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign		
		strautosign="Manual Range";
		//bai
		if((databuf[3]&0x04)!=0)
		{
			flag_bai=true;
		}
		else
		{
			flag_bai=false;
		}
		//lo
		if((databuf[3]&0x08)!=0)
		{
			flag_lo=true;
		}
		else
		{
			flag_lo=false;
		}
		for(i=0;i<4;i++)
		{
			byte bt[]={(byte)databuf[i*4+7],(byte)databuf[i*4+6],(byte)databuf[i*4+5],(byte)databuf[i*4+4]};
			tempvalue[i]=ByteToFloat(bt);
		}
		m_relvalue=tempvalue[0];
		m_refvalue=tempvalue[1];	
		m_mainvalue=tempvalue[2];
		m_range=tempvalue[3];
		
		point=5-(databuf[24]&0x03);
		
		byte bt[]={(byte)databuf[20],(byte)databuf[21],(byte)databuf[22],(byte)databuf[23]};
		strunit=ByteToString(bt);
		strunit=strunit.trim();
		
		m_coef=1;
		CorrectUnitShow();
		// Copied before the percent branch below changes strunit to "%", so the reference and
		// relative units keep the measured unit.
		strrelunit=strunit;
		strrefunit=strunit;
		
		strrefsign="Reference";
		strrelsign="REL";
			
		m_mainvalue=m_mainvalue/m_coef;
		m_refvalue=m_refvalue/m_coef;
		m_relvalue=m_relvalue/m_coef;
		m_range=m_range/m_coef;
		if(Math.abs(m_mainvalue)>Math.abs(m_range))
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);
		}
		
		if(Math.abs(m_refvalue)>Math.abs(m_range))
		{
			strrefvalue="OL";
		}
		else
		{
			strrefvalue=FloatToString(m_refvalue,point);
		}
		
		if(Math.abs(m_relvalue)>Math.abs(m_range))
		{
			strrelvalue="OL";
		}
		else
		{
			strrelvalue=FloatToString(m_relvalue,point);
		}
		
		// The percent view replaces the displayed reading with reading/|reference|*100 at one
		// decimal. For example, 5 over a reference of 200 gives 2.5, shown as "    2.5". A
		// reference within ±1e-9 gives 0 instead of a division by near zero.
		if(flag_bai)
		{
			strunit="%";
			if(m_refvalue>=-1e-9&&m_refvalue<=1e-9)
			{
				m_mainvalue=0;
			}
			else
			{
				m_mainvalue=m_mainvalue/Math.abs(m_refvalue)*100.0;
			}
			strdatavalue=FloatToString(m_mainvalue,1);
		}
	}
	
	/**
	 * All four values share one decimal count, from the low two bits of byte 28, and one unit
	 * text, from bytes 24..27.
	 */
	void AnalyzePeakData()
	{
		float tempvalue[]=new float[5];
		int i;
		
		InitialString();
		
		strmaxminsign="PEAK";
		maximumsign="PeakMax";
		minimumsign="PeakMin";
		averagesign="Average";
		//function
		strfun=arrayfun[databuf[2]];
		//holdsign
		if((databuf[3]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		if((databuf[3]&0x02)!=0)
		{
			strautosign="Manual Range";
		}
		else
		{
			strautosign="Auto Range";
		}
		//CF
		if((databuf[3]&0x04)!=0)
		{
			flag_cf=true;
		}
		else
		{
			flag_cf=false;
		}
		for(i=0;i<5;i++)
		{
			byte bt[] = {(byte) databuf[i*4+7], (byte) databuf[i*4+6], (byte) databuf[i*4+5], (byte) databuf[i*4+4]};
			tempvalue[i]=ByteToFloat(bt);
		}	
		m_mainvalue=tempvalue[0];
		m_maxvalue=tempvalue[1];
		m_minvalue=tempvalue[2];
		m_avgvalue=tempvalue[3];
		m_range=tempvalue[4];
		
		point=5-(databuf[28]&0x03);
		m_coef=1;
		
		byte bt[]={(byte)databuf[24],(byte)databuf[25],(byte)databuf[26],(byte)databuf[27]};
		strunit=ByteToString(bt);
		strunit=strunit.trim();
		strmaxunit=strunit;
		strminunit=strunit;
		stravgunit=strunit;
		
		m_mainvalue=m_mainvalue/m_coef;
		m_maxvalue=m_maxvalue/m_coef;
		m_minvalue=m_minvalue/m_coef;
		m_avgvalue=m_avgvalue/m_coef;
		strmaxtime=String.format("%02d:%02d:%02d", 
				databuf[29]/16*10+databuf[29]%16,
				databuf[30]/16*10+databuf[30]%16,
				databuf[31]/16*10+databuf[31]%16
				);
		strmintime=String.format("%02d:%02d:%02d", 
				databuf[32]/16*10+databuf[32]%16,
				databuf[33]/16*10+databuf[33]%16,
				databuf[34]/16*10+databuf[34]%16
				);
		stravgtime=String.format("%02d:%02d:%02d", 
				databuf[35]/16*10+databuf[35]%16,
				databuf[36]/16*10+databuf[36]%16,
				databuf[37]/16*10+databuf[37]%16
				);
		// BCD start time, printed as bytes 39/40/38 and then the time from bytes 41..43, like the
		// max/min layout.
		startrectime=String.format("%02d/%02d/%02d  %02d:%02d:%02d", 
				databuf[39]/16*10+databuf[39]%16,   
				databuf[40]/16*10+databuf[40]%16,
				databuf[38]/16*10+databuf[38]%16,
				databuf[41]/16*10+databuf[41]%16,
				databuf[42]/16*10+databuf[42]%16,
				databuf[43]/16*10+databuf[43]%16
				);
		if(Math.abs(m_mainvalue)>Math.abs(m_range))
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);
		}	
		if(Math.abs(m_maxvalue)>Math.abs(m_range))
		{
			strmaxvalue="OL";
		}
		else
		{
			strmaxvalue=FloatToString(m_maxvalue,point);
		}
		
		if(Math.abs(m_minvalue)>Math.abs(m_range))
		{
			strminvalue="OL";
		}
		else
		{
			strminvalue=FloatToString(m_minvalue,point);
		}
		
		if(Math.abs(m_avgvalue)>Math.abs(m_range))
		{
			stravgvalue="OL";
		}
		else
		{
			stravgvalue=FloatToString(m_avgvalue,point);
		}
	}
	
	/**
	 * Three floats (DC, AC, combined) start at byte 4. The range is at bytes 20..23, the unit text
	 * at 16..19, the decimals at 24 and the mode at 25.
	 */
	void AnalyzeDCACData()
	{
		String tempstr;
		float tempvalue[]=new float[3];
		int i;
		
		InitialString();
		//function
		strfun=arrayfun[databuf[2]];
		//holdsign
		if((databuf[3]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		if((databuf[3]&0x02)!=0)
		{
			strautosign="Manual Range";
		}
		else
		{
			strautosign="Auto Range";
		}
		for(i=0;i<3;i++)
		{
			byte bt[]={(byte)databuf[i*4+7],(byte)databuf[i*4+6],(byte)databuf[i*4+5],(byte)databuf[i*4+4]};
			tempvalue[i]=ByteToFloat(bt);
		}
		m_dcvalue=tempvalue[0];
		m_acvalue=tempvalue[1];
		m_acdcvalue=tempvalue[2];
		
		byte bt1[]={(byte)databuf[23],(byte)databuf[22],(byte)databuf[21],(byte)databuf[20]};
		m_range=ByteToFloat(bt1);
		
		byte bt2[]={(byte)databuf[16],(byte)databuf[17],(byte)databuf[18],(byte)databuf[19]};
		strunit=ByteToString(bt2);
		strunit=strunit.trim();
		
		point=5-databuf[24];
		m_coef=1;
		
		// Mode 0x03 shows DC and AC separately. Any other value shows the combined AC+DC reading.
		if(databuf[25]==0x03)
		{
			flag_part=true;
		}
		else
		{
			flag_part=false;		
		}
		
		m_dcvalue=m_dcvalue/m_coef;
		m_acvalue=m_acvalue/m_coef;
		m_acdcvalue=m_acdcvalue/m_coef;
		m_range=m_range/m_coef;
		
		if(flag_part)
		{
			m_mainvalue=m_dcvalue;
			if(Math.abs(m_acvalue)>Math.abs(m_range))	
			{
				stracvalue="OL";
			}
			else
			{
				stracvalue=FloatToString(m_acvalue,point);
			}
			
			tempstr=strunit;
			// With unit "V", the main unit becomes "VDC" and the AC unit becomes "VAC".
			strunit=tempstr+"DC";
			stracunit=tempstr+"AC";	
		}
		else
		{
			m_mainvalue=m_acdcvalue;
			
			stracvalue="";	
			stracunit="";
			
			Log.e("UNITLENTH====================", strunit.length()+"");
			// Left-pads the unit for layout: a one-character unit such as "V" gets five spaces ("
			// V"), and longer units get one.
			if(strunit.length()<2)
			{
				strunit="     "+strunit;
			}
			else
			{	
				strunit=" "+strunit;
			}
			stracdcsign="AC+DC";
		}
		
		if(Math.abs(m_mainvalue)>Math.abs(m_range))	
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);
		}
	}
	
	/**
	 * This packet has no function byte, so the flags sit in byte 2 and every field starts one byte
	 * earlier than in the other packets: the reading at 3..6, the unit at 7..10, the decimals at
	 * 11, the range at 12..15, dB at 16..19 and the dB unit at 20..23.
	 */
	void AnalyzeACDBData()
	{
		InitialString();
		
		strfun="VAC+DB";
		//holdsign
		if((databuf[2]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		if((databuf[2]&0x02)!=0)
		{
			strautosign="Manual Range";
		}
		else
		{
			strautosign="Auto Range";
		}
		
		byte bt[]={(byte)databuf[6],(byte)databuf[5],(byte)databuf[4],(byte)databuf[3]};
		m_mainvalue=ByteToFloat(bt);
			
		byte bt1[]={(byte)databuf[7],(byte)databuf[8],(byte)databuf[9],(byte)databuf[10]};
		strunit=ByteToString(bt1);
		strunit=strunit.trim();
		
		m_coef = 1;
		
		point=5-databuf[11];
		
		//range
		byte bt2[]={(byte)databuf[15],(byte)databuf[14],(byte)databuf[13],(byte)databuf[12]};
		m_range=ByteToFloat(bt2);
		//db value
		byte bt3[]={(byte)databuf[19],(byte)databuf[18],(byte)databuf[17],(byte)databuf[16]};
		m_dbvalue=ByteToFloat(bt3);
		
		byte bt4[]={(byte)databuf[20],(byte)databuf[21],(byte)databuf[22],(byte)databuf[23]};
		strdbunit=ByteToString(bt4);
		strdbunit=strdbunit.trim();
		
		if(Math.abs(m_mainvalue)>Math.abs(m_range))
		{
			strdatavalue="OL";
		}
		else
		{
			strdatavalue=FloatToString(m_mainvalue,point);	
		}

		// The dB text becomes "OL" whenever the voltage reading is within ±1e-9 of zero, whatever
		// the dB float holds.
		if(m_mainvalue>=-1e-9&&m_mainvalue<=1e-9)
		{
			strdbvalue="OL";
		}
		else
		{
			strdbvalue=FloatToString(m_dbvalue,2);
		}
		
	}
	/**
	 * Like the dB packet, the flags are in byte 2. Bit2 chooses "ms" or "%" as the secondary unit.
	 * The two floats are at bytes 3..6 and 7..10.
	 */
	void AnalyzeHZData()
	{
		float tempvalue[]=new float[2];
		
		InitialString();
		
		strfun="HZ";
		//holdsign
		if((databuf[2]&0x01)!=0)
		{
			strholdsign="Hold";
		}
		else
		{
			strholdsign="";
		}
		//autosign
		if((databuf[2]&0x02)!=0)
		{
			strautosign="Manual Range";
		}
		else
		{
			strautosign="Auto Range";
		}
		//period flag
		if((databuf[2]&0x04)!=0)
		{
			strhzunit="ms";
		}
		else
		{
			strhzunit="%";
		}
		
		for(int i=0;i<2;i++)
		{
			byte bt[]={(byte)databuf[i*4+6],(byte)databuf[i*4+5],(byte)databuf[i*4+4],(byte)databuf[i*4+3]};
			tempvalue[i]=ByteToFloat(bt);
		}
		m_mainvalue=tempvalue[0];
		m_hzvalue=tempvalue[1];
		
		strunit="HZ";
		// Picks the unit from the frequency: 1234 Hz is above 500, so it becomes 1.234 KHZ, and
		// 750000 Hz becomes 0.75 MHZ.
		if(m_mainvalue>500000)
		{
			m_mainvalue=m_mainvalue/1e6;
			strunit="MHZ";
		}
		else if(m_mainvalue>500)
		{
			m_mainvalue=m_mainvalue/1e3;
			strunit="KHZ";
		}
		
		// The secondary value is scaled by 100 before formatting to two decimals, so 0.25 becomes
		// "  25.00".
		m_hzvalue=m_hzvalue*100;
		
		// Decimals shrink as the scaled value grows, keeping about six digits: 1.234 takes four
		// decimals, giving "  1.2340".
		if(m_mainvalue>100)
		{
			point=2;
		}
		else if(m_mainvalue>10)
		{
			point=3;
		}
		else
		{
			point=4;
		}
		

		strdatavalue=FloatToString(m_mainvalue,point);
		strhzvalue=FloatToString(m_hzvalue,2);
	}
	
	
	//analyze oscilloscope wave data
	void AnalyzeOscData()
	{
		oscilloscop.Oscilloscope(databuf);
	}
	
	
	//analyze save log data and get file info
	void AnalyzeLogMsg()
	{
		// Clearing here starts a new log transfer. Data packets only append, so readings from an
		// earlier transfer stay until the next message packet.
		logtimelist.clear();
		logdatalist.clear();
		
		//function
		strfun=arrayfun[databuf[2]];
		//start acquire time
		logstarttime=String.format("%02d/%02d/%02d %02d:%02d:%02d", 
				databuf[4]/16*10+databuf[4]%16,   
				databuf[5]/16*10+databuf[5]%16,
				databuf[3]/16*10+databuf[3]%16,
				databuf[6]/16*10+databuf[6]%16,
				databuf[7]/16*10+databuf[7]%16,
				databuf[8]/16*10+databuf[8]%16
				);
		Log.e("logstarttime================", logstarttime);
		//sampling rate, record time and data count
		int[] tempbuf=new int[3];
		// Builds three little-endian 32-bit integers from bytes 9..12, 13..16 and 17..20. For i=0
		// the loop shifts in bytes 12, 11, 10 and 9, so byte 12 ends up most significant.
		for(int i=0;i<3;i++)
		{
			for(int j=0;j<4;j++)
			{
				tempbuf[i]<<=8;
				tempbuf[i]|=databuf[12+i*4-j];
			}
		}
		logsamprate=tempbuf[0];
		logrectime=tempbuf[1];
		logdatanum=tempbuf[2];
		logpacketnum=0;
		// Packet count is a 16-bit little-endian value in bytes 21..22, with byte 22 the high
		// byte.
		for(int i=0;i<2;i++)
		{
			logpacketnum<<=8;
			logpacketnum|=databuf[22-i];
		}

	}
	//analyze log data into logdatalist and logtimelist
	void AnalyzeLogData() throws ParseException
	{
		byte tempbuf[]=new byte[4];
		float tempfloat;
		int tempint;
		String strdata,strtime;
		// Each 8-byte record holds a little-endian float reading and then a little-endian 32-bit
		// offset in seconds. Trailing bytes that do not fill a whole record are ignored.
		for(int i=0;i<databuf.length/8;i++)
		{
			tempbuf[0]=(byte)databuf[8*i+3];
			tempbuf[1]=(byte)databuf[8*i+2];
			tempbuf[2]=(byte)databuf[8*i+1];
			tempbuf[3]=(byte)databuf[8*i];
			tempfloat=ByteToFloat(tempbuf);
			strdata=tempfloat+"";
			//time offset in seconds
			tempint=0;
			for(int j=0;j<4;j++)
			{
				tempint<<=8;
				tempint|=databuf[8*i+7-j];
			}
			String s = "MM/dd/yy HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(s);  
			// Relies on logstarttime from an earlier message packet. Text that does not match the
			// pattern throws ParseException, which propagates out of ReleasePacket.
			Date tt=sdf.parse(logstarttime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tt);
			// Calendar carries overflow into minutes, hours and the date: an offset of 90 turns
			// 10:00:00 into 10:01:30, and crossing midnight moves the day forward.
			calendar.add(Calendar.SECOND, tempint);
			tt=calendar.getTime();
			strtime=sdf.format(tt);
			logdatalist.add(strdata);
			logtimelist.add(strtime);
			Log.e("loglistdata=============================", logdatalist.get(logdatalist.size()-1));
			Log.e("loglisttime=============================", logtimelist.get(logtimelist.size()-1));
		}
		
	}
	/**
	 * The array must hold exactly four bytes in big-endian order. Callers reverse little-endian
	 * packet fields before calling.
	 */
	float ByteToFloat(byte[] arr) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put(arr);
		float value = bb.getFloat(0);
		return value;
	}
	/**
	 * Casts each of the four bytes straight to a char. Callers trim the result, so padding spaces
	 * in unit fields disappear.
	 */
	String ByteToString(byte[] bytearr)
	{
		StringBuffer tStringBuf = new StringBuffer();
		char[] tChars = new char[4];

		for(int i=0;i<4;++i){
			tChars[i] = (char)bytearr[i];
		}
		
		tStringBuf.append(tChars);
		
		String nRcvString = tStringBuf.toString();
		
		return nRcvString; 
	}
	
	String FloatToString(double value,int num)
	{
		// Values within ±1e-9 of zero are set to 0, so tiny negative results print as "0.000"
		// rather than "-0.000".
		if(value>=-1e-9&&value<=1e-9)
			value=0;
		
		// Builds a format such as "%.3f" for the requested decimals. The result is then
		// left-padded to seven characters: 1.5 with 3 decimals gives "1.500", which is padded to "
		// 1.500". Longer results are not cut.
		String strTmp=String.format("%%.%df",num);
		String strResult=String.format(strTmp, value);
		int m_num=7-strResult.length();
		for(int i=0;i<m_num;i++)
		{
			strResult=" "+strResult;
		}
		return strResult;	
		
	}
	
	/**
	 * Call only after InitialString: the max, min and average units are compared with equals, so
	 * they must be non-null even in handlers that never set them.
	 */
	void CorrectUnitShow()
	{
		if (strunit.equals("s")) 
		{
			strunit="\u00baC";	
			
			// Only the max/min packet copies the temperature symbol to its other three units.
			// Other handlers keep their own copies, which for relative values are made after this
			// call.
			if(measuretype==MEASURE_MAXMIN)
			{
				strmaxunit=strunit;
				strminunit=strunit;
				stravgunit=strunit;
			}				
		}
		else if(strunit.equals("h"))
		{
			strunit="\u00baF";
		
			if(measuretype==MEASURE_MAXMIN)
			{
				strmaxunit=strunit;
				strminunit=strunit;
				stravgunit=strunit;
			}				
		}
		else if(strunit.equals("o")) 
		{
			strunit="\u03A9";
		}	
		else if(strunit.equals("ko")) 
		{
			strunit="K\u03A9";
			m_coef=1000;
		}
		else if(strunit.equals("Mo")) 
		{
			strunit="M\u03A9";
			m_coef=1000000;
		}
		else if(strunit.equals("VE"))
		{
			strunit="V";
			flag_diodesign=true;
		}
		else if(strunit.equals("uF"))
		{
			// In the current-value packet the capacitance decimals shrink as well. A decimal count
			// of 2 drops to 1, and any other count drops by 2, so 4 becomes 2.
			m_coef=1000;
			if(measuretype==MEASURE_CURRENT)
			{
				if(point==2)
				{
					point=point-1;
				}
				else
				{
					point=point-2;
				}
			}
		}
		else if(strunit.equals("mF"))
		{
			m_coef=1000000;
			if(measuretype==MEASURE_CURRENT)
			{	
				point=point-2;
			}
		}
		else if(strunit.equals("nF"))
		{
			if(measuretype==MEASURE_CURRENT)
			{	
				if(point==2)
				{
					point=point-1;
				}
				else
				{
					point=point-2;
				}
			}
		}
		else if(strunit.equals("o@"))
		{
			strunit="\u03A9";
		}	
		else if(strunit.equals("kHZ"))
		{
			m_coef=1000;
		}
		else if(strunit.equals("MHZ"))
		{
			m_coef=1000000;
		}
		

		// The other three units get the same ohm and frequency scaling as the main unit, each into
		// its own coefficient.
		if(strmaxunit.equals("o"))
		{
			strmaxunit="\u03A9";
		}
		else if(strmaxunit.equals("ko"))
		{
			strmaxunit="K\u03A9";
			m_coefmax=1000;
		}
		else if(strmaxunit.equals("Mo"))
		{
			strmaxunit="M\u03A9";
			m_coefmax=1000000;
		}
		else if(strmaxunit.equals("kHZ"))
		{
			m_coefmax=1000;
		}
		else if(strmaxunit.equals("MHZ"))
		{
			m_coefmax=1000000;
		}
	
		
		if(strminunit.equals("o"))
		{
			strminunit="\u03A9";
		}
		else if(strminunit.equals("ko"))
		{
			strminunit="K\u03A9";
			m_coefmin=1000;
		}
		else if(strminunit.equals("Mo"))
		{
			strminunit="M\u03A9";
			m_coefmin=1000000;
		}
		else if(strminunit.equals("kHZ"))
		{
			m_coefmin=1000;
		}
		else if(strminunit.equals("MHZ"))
		{
			m_coefmin=1000000;
		}
	
		
		if(stravgunit.equals("o"))
		{
			stravgunit="\u03A9";
		}
		else if(stravgunit.equals("ko"))
		{
			stravgunit="K\u03A9";
			m_coefavg=1000;
		}
		else if(stravgunit.equals("Mo"))
		{
			stravgunit="M\u03A9";
			m_coefavg=1000000;
		}
		else if(stravgunit.equals("kHZ"))
		{
			m_coefavg=1000;
		}
		else if(stravgunit.equals("MHZ"))
		{
			m_coefavg=1000000;
		}
	}
	
	/**
	 * Getters return what the last ReleasePacket stored. A field the handler did not set keeps ""
	 * from InitialString, or its earlier value for numbers and flags.
	 */
	public String GetStrDatavalue()
	{
		return strdatavalue;
	}
	public String GetStrMaxvalue()
	{
		return strmaxvalue;
	}
	public String GetStrMinvalue()
	{
		return strminvalue;
	}
	public String GetStrAvgvalue()
	{
		return stravgvalue;
	}
	public String GetUnit()
	{
		return strunit;
	}
	public String GetMaxUnit()
	{
		return strmaxunit;
	}
	public String GetMinUnit()
	{
		return strminunit;
	}
	public String GetAvgUnit()
	{
		return stravgunit;
	}
	public double GetMainData()
	{
		return m_mainvalue;
	}
	public double GetMaxData()
	{
		return m_maxvalue;
	}
	public double GetMinData()
	{
		return m_minvalue;
	}
	public double GetAvgData()
	{
		return m_avgvalue;
	}
	public double GetrangeData()
	{
		return m_range;
	}
	
	public String GetFun()
	{
		return strfun;
	}
	public String GetChannel()
	{
		return strchannel;
	}
	
	public String GetAutosign()
	{
		return strautosign;
	}
	public String GetPeaksign()
	{
		return strpeaksign;
	}
	public String GetMaxminsign()
	{
		return strmaxminsign;
	}
	public String GetMaximumsign()
	{
		return maximumsign;
	}
	public String GetMinimumsign()
	{
		return minimumsign;
	}
	public String GeAveragesign()
	{
		return averagesign;
	}
	public String GetHoldsign()
	{
		return strholdsign;
	}
	
	public boolean GetFlagDiode() {
		return flag_diodesign;
	}
	
	public String GetStartRecTime()
	{
		return startrectime;
	}
	
	public String GetMaxTime()
	{
		return strmaxtime;
	}
	public String GetMinTime()
	{
		return strmintime;
	}
	public String GetAvgTime()
	{
		return stravgtime;
	}
	
	public String GetRelSign()
	{
		return strrelsign;
	}
	
	public String GetRefSign()
	{
		return strrefsign;
	}
	
	public double GetRelData()
	{
		return m_relvalue;
	}
	public double GetRefData()
	{
		return m_refvalue;
	}
	public String GetStrRefvalue()
	{
		return strrefvalue;
	}
	public String GetStrRelvalue()
	{
		return strrelvalue;
	}
	
	public String GetRelunit()
	{
		return strrelunit;
	}
	public String GetRefunit()
	{
		return strrefunit;
	}
	
	public String GetACunit()
	{
		return stracunit;
	}
	
	public String GetStrACValue()
	{
		return stracvalue;
	}
	public String GetACDCSign()
	{
		return stracdcsign;
	}
	public String GetDBValue()
	{
		return strdbvalue;
	}
	public String GetDBUnit()
	{
		return strdbunit;
	}
	public String GetHZValue()
	{
		return strhzvalue;
	}
	public String GetHZUnit()
	{
		return strhzunit;
	}
	public String GetStrfun()
	{
		return strfun;
	}
 
	/**
	 * Clears only the display strings. The numeric values, flags, strhzunit and strhzvalue keep
	 * whatever the previous packet left in them.
	 */
	public void InitialString()
	{
		strdatavalue="";
		strunit="";
		strfun="";
		strchannel="";
		strautosign="";
		strpeaksign="";
		strmaxminsign="";
		strholdsign="";
		strmaxvalue="";
		strminvalue="";
		stravgvalue="";
		minimumsign="";
		averagesign="";
		maximumsign="";
		strmaxunit="";
		strminunit="";
		stravgunit="";
		strmaxtime="";
		strmintime="";
		stravgtime="";
		startrectime="";
		strrefvalue="";
		strrelvalue="";
		strrefsign="";
		strrefunit="";
		strrelunit="";
		stracunit="";
		stracvalue="";
		stracdcsign="";
		strdbunit="";
		strdbvalue="";
	}
	
	/**
	 * These four values are set only by the log message packet and stay 0 on instances that
	 * decoded any other packet type.
	 */
	public int GetLogSamprate()
	{
		return logsamprate;
	}
	public int GetLogRectime()
	{
		return logrectime;
	}
	public int GetLogDataNum()
	{
		return logdatanum;	
	}
	public int GetLogPacketNum()
	{
		return logpacketnum;	
	}
}
