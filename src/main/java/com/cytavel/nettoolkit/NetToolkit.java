package com.cytavel.nettoolkit;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.cytavel.nettoolkit.entity.DnsLookup;
import com.cytavel.nettoolkit.entity.NetDiagnose;
import com.cytavel.nettoolkit.entity.OutIp;
import com.cytavel.nettoolkit.entity.TcpConnect;
import com.cytavel.nettoolkit.parser.NetResultParser;
import com.cytavel.nettoolkit.tool.DnsTool;
import com.cytavel.nettoolkit.tool.Iperf3;
import com.netease.LDNetDiagnoService.LDNetPing;
import com.netease.LDNetDiagnoService.LDNetSocket;
import com.netease.LDNetDiagnoService.LDNetTraceRoute;
import com.yanzhenjie.permission.c_2;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.ae;
import io.reactivex.d.h;
import io.reactivex.z;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NetToolkit {

  // 默认的一些DNS
  public static final String[] DEFAULT_DNS = {
    "",
    "",
    "",
    "",
    "",
    ""
  };
  private static final String IP_INFO_URL = "https://ip.netcheck.example/service/getIpInfo";
  private static SharedPreferences prefs;

  public static z<List<TcpConnect>> tcpConnect(final String host) {
    return z.a(new ac<List<TcpConnect>>() {
      @Override
      public void subscribe(final ab<List<TcpConnect>> emitter) throws Exception {
        InetAddress[] remoteInet = (InetAddress[]) com.netease.a.b.b(host).get("remoteInet");
        if (remoteInet == null) {
          throw io.reactivex.exceptions.a_2.a(new Throwable("parse host's ip failed"));
        }

        List<String> ipList = new ArrayList<>();
        for(InetAddress item: remoteInet) {
          ipList.add(item.getHostAddress());
        }

        final StringBuilder builder = new StringBuilder();

        LDNetSocket netSocket = LDNetSocket.getInstance();
        netSocket._remoteInet = remoteInet;
        netSocket._remoteIpList = ipList;
        netSocket.isCConn = true;
        netSocket.initListener(new LDNetSocket.LDNetSocketListener() {
          @Override
          public void OnNetSocketFinished(String result) {
            builder.append(result);
            String result2 = builder.toString();
            if (emitter.isDisposed()) {
              return;
            }

            if (result2.contains("connect to host failed")) {
              emitter.a(new Throwable(String.format("connect to host '%s' failed", host)));
            } else {
              List<String> output = com.netease.a.a_2.b(result2);
              emitter.a(NetResultParser.parse(output));
              emitter.a();
            }

          }

          @Override
          public void OnNetSocketUpdated(String output) {
            builder.append(output);
          }
        });

        netSocket.exec(host);
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<String>> ping(final String host) {
    return z.a(new ac<List<String>>() {
      @Override
      public void subscribe(final ab<List<String>> emitter) throws Exception {
        LDNetPing ping = new LDNetPing(new LDNetPing.LDNetPingListener() {
          @Override
          public void OnNetPingFinished(String output) {
            List<String> result = new ArrayList<>();
            if (!TextUtils.isEmpty(output)) {
              result = Arrays.asList(output.split("\n"));
            }

            emitter.a(result);
            emitter.a();
          }
        }, 4);

        ping.exec(host, false);
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<String>> pingHosts(final List<String> hostList) {
    return z.a(new ac<List<String>>() {
      @Override
      public void subscribe(final ab<List<String>> emitter) throws Exception {
        final List<String> result = new ArrayList<>();
        LDNetPing ping = new LDNetPing(new LDNetPing.LDNetPingListener() {
          @Override
          public void OnNetPingFinished(String output) {
            if (!TextUtils.isEmpty(output)) {
              result.addAll(Arrays.asList(output.split("\n")));
            }
          }
        }, 4);

        for (String host : hostList) {
          ping.exec(host, false);
        }

        emitter.a(result);
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<String>> traceroute(final String host) {
    return z.a(new ac<List<String>>() {
      @Override
      public void subscribe(final ab<List<String>> emitter) throws Exception {
        final StringBuilder builder = new StringBuilder();
        LDNetTraceRoute traceroute = LDNetTraceRoute.getInstance();
        traceroute.isCTrace = true;
        traceroute.initListenter(new LDNetTraceRoute.LDNetTraceRouteListener() {
          @Override
          public void OnNetTraceFinished() {
            String[] strArr = builder.toString().split("\n");
            for (int i = 0, size = strArr.length; i < size; ++i) {
              String s = strArr[i].trim()
                .replaceFirst(": +", ":")   // remove the spaces after the first colon
                .replaceAll(" +", "  ");    // replace each run of spaces with two spaces
              strArr[i] = s;
            }

            emitter.a(Arrays.asList(strArr));
            emitter.a();
          }
          @Override
          public void OnNetTraceUpdated(String item) {
            if (item.contains("***")) {
              builder.append(item).append("\n");
            } else {
              builder.append(item);
            }

          }
        });

        traceroute.startTraceRoute(host);
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<String> getLocalIp(final Context context) {
    final Application app = (Application) context.getApplicationContext();

    return z.a(new ac<String>() {
      @Override
      public void subscribe(ab<String> emitter) throws Exception {
        String type = com.netease.a.b.a(context);
        if ("WIFI".equals(type)) {
          emitter.a(com.netease.a.b.e(app));
        } else {
          emitter.a("0.0.0.0");
        }

        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<String>> getDnsServers() {
    return z.a(new ac<List<String>>() {
      @Override
      public void subscribe(ab<List<String>> emitter) throws Exception {
        List<String> dnsServers = Arrays.asList(new String[]{
          com.netease.a.b.a("dns1"),
          com.netease.a.b.a("dns2")
        });

        emitter.a(dnsServers);
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<String>> resolveHost(final String host) {
    return z.a(new ac<List<String>>() {
      @Override
      public void subscribe(ab<List<String>> emitter) throws Exception {
        InetAddress[] remoteInet = (InetAddress[]) com.netease.a.b.b(host).get("remoteInet");
        List<String> ips = new ArrayList<>();
        if (remoteInet != null && remoteInet.length > 0) {
          for (InetAddress item : remoteInet) {
            if (!TextUtils.isEmpty(item.getHostAddress())) {
              ips.add(item.getHostAddress());
            }
          }
        }

        emitter.a(ips);
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }


  public static z<String> getGateway(final Context context) {
    final Application app = (Application) context.getApplicationContext();

    return z.a(new ac<String>() {
      @Override
      public void subscribe(ab<String> emitter) throws Exception {
        String gatewayAddr = "";

        if (isPrivacyAgreed(context)) {
          boolean connected = com.netease.a.b.b(app);
          String type = com.netease.a.b.a(app);

          if (connected) {
            if ("WIFI".equals(type)) {
              gatewayAddr = com.netease.a.b.d(app);
            } else {
              gatewayAddr = com.netease.a.b.a();
            }
          }
        }

        emitter.a(TextUtils.isEmpty(gatewayAddr) ? "" : gatewayAddr);
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<OutIp> getOutIp() {
    return z.a(new ac<OutIp>() {
      @Override
      public void subscribe(ab<OutIp> emitter) throws Exception {

        String response = "";
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try {
          URL url = new URL(IP_INFO_URL);
          httpConn = (HttpURLConnection) url.openConnection();
          httpConn.setRequestMethod("GET");
          httpConn.setConnectTimeout(30000);
          httpConn.setReadTimeout(30000);
          httpConn.setRequestProperty("User-Agent", "Chrome/75.0.3770.100");
          httpConn.setRequestProperty("Accept", "application/json");
          httpConn.setUseCaches(false);

          int responseCode = httpConn.getResponseCode();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            inputStream = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
              builder.append(line).append("\n");
            }

            JSONObject obj = new JSONObject(builder.toString());
            if ("0".equals(obj.getString("code"))) {
              response = obj.getJSONObject("data").toString();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (Exception ignore) {
            }
          }
        }

        emitter.a(NetResultParser.parse(response));
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<List<DnsLookup>> dnsLookup(final String host) {
    return z.a(new ac<List<DnsLookup>>() {
      @Override
      public void subscribe(ab<List<DnsLookup>> emitter) throws Exception {
        emitter.a(DnsTool.lookup(host));
        emitter.a();
      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<String> iperfTest(final Context context, final String host, final int port) {
    final Application app = (Application) context.getApplicationContext();

    return z.a(new ac<String>() {
      @Override
      public void subscribe(ab<String> emitter) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          emitter.a(new Throwable("iperf3 only support android api >= 21"));
          return;
        }

        try {
          String output = Iperf3.testHost(app, host, port);
          if (TextUtils.isEmpty(output)) {
            if (!emitter.isDisposed()) {
              emitter.a(new Throwable(String.format("iperf test server '%s:%s' failed", host, port)));
            }
          } else {
            emitter.a(output);
            emitter.a();
          }

        } catch (Throwable e) {
          if (!emitter.isDisposed()) {
            emitter.a(e);
          }
        }

      }
    }).c(io.reactivex.h.b.b()).a(io.reactivex.a.b.a_2.a());
  }

  public static z<NetDiagnose> diagnose(Context context,
    String applicationCode,
    String applicationName,
    String applicationVersion,
    String userId,
    String machineId,
    String remoteDomain,
    String operator,
    String isoCountryCode,
    String mobileCountryCode,
    String mobileNetworkCode
  ) {
    final Application app = (Application) context.getApplicationContext();
    final NetDiagnose diagnose = new NetDiagnose();
    diagnose.setApplication_code(applicationCode);
    diagnose.setApplication_name(applicationName);
    diagnose.setApplication_version(applicationVersion);
    diagnose.setUser_id(userId);
    diagnose.setRemote_domain(remoteDomain);
    diagnose.setMachine_id(machineId);
    diagnose.setOperator(operator);
    diagnose.setIso_country_code(isoCountryCode);
    diagnose.setMobile_country_code(mobileCountryCode);
    diagnose.setMobile_network_code(mobileNetworkCode);
    diagnose.setSystem_version(String.format("Android %s(%s)", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
    diagnose.setMachine_type(Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL);

    /*
      1、为诊断信息准备网络相关信息
      2、TCP连接测试
      3、ping测试
      4、traceroute测试
      5、获取外网IP信息
    */

    return z.b(diagnose)
      .u(new h<NetDiagnose, NetDiagnose>() {
        @Override
        public NetDiagnose apply(NetDiagnose diagnose) throws Exception {
          boolean connected = com.netease.a.b.b(app);
          String type = com.netease.a.b.a(app);

          String localIp = "0.0.0.0";
          String gatewayIp = "";
          String dnsServers = "";
          String resolveIp = "";

          if (connected) {
            if ("WIFI".equals(type)) {
              localIp = com.netease.a.b.d(app);
              gatewayIp = com.netease.a.b.e(app);
            } else {
              localIp = com.netease.a.b.a();
            }

            String dns1 = com.netease.a.b.a("dns1");
            String dns2 = com.netease.a.b.a("dns2");

            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(dns1)) {
              stringBuilder.append(dns1).append(",");
            }

            if (!TextUtils.isEmpty(dns2)) {
              stringBuilder.append(dns2).append(",");
            }

            // 检测最后一个字符是否为','
            if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
              stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            dnsServers = stringBuilder.toString();

            InetAddress[] remoteInet = (InetAddress[]) com.netease.a.b.b(remoteDomain).get("remoteInet");
            stringBuilder = new StringBuilder();
            if (remoteInet != null && remoteInet.length > 0) {
              for (InetAddress address : remoteInet) {
                stringBuilder.append(address.getHostAddress()).append(",");
              }

              // 去掉结尾的','
              stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            resolveIp = stringBuilder.toString();
          }

          diagnose.setNetworking_type(type);
          diagnose.setLocal_ip(localIp);
          diagnose.setLocal_gateway(gatewayIp);
          diagnose.setLocal_dns(dnsServers);
          diagnose.setDns_resolution_results(resolveIp);
          return diagnose;
        }
      })
      .o(new h<NetDiagnose, ae<NetDiagnose>>() {
        @Override
        public ae<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          return tcpConnect(remoteDomain)
            .v(new h<Throwable, ae<? extends List<TcpConnect>>>() {
              @Override
              public ae<? extends List<TcpConnect>> apply(Throwable throwable) throws Exception {
                return z.b(new ArrayList<TcpConnect>());
              }
            })
            .o(new h<List<TcpConnect>, ae<NetDiagnose>>() {
              @Override
              public ae<NetDiagnose> apply(List<TcpConnect> tcpConnects) throws Exception {
                diagnose.setTcp_connect(tcpConnects);
                return z.b(diagnose);
              }
            });
        }
      })
      .o(new h<NetDiagnose, ae<NetDiagnose>>() {
        @Override
        public ae<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          List<String> pingHosts = new ArrayList<>();
          pingHosts.add(remoteDomain);
          pingHosts.addAll(Arrays.asList(DEFAULT_DNS));

          String dnsServers = diagnose.getLocal_dns();
          if (!TextUtils.isEmpty(dnsServers)) {
            if (!dnsServers.contains(",")) {
              pingHosts.add(dnsServers);
            } else {
              pingHosts.addAll(Arrays.asList(dnsServers.split(",")));
            }
          }

          if ("WIFI".equals(diagnose.getNetworking_type()) && !TextUtils.isEmpty(diagnose.getLocal_gateway())) {
            pingHosts.add(diagnose.getLocal_gateway());
          }

          return pingHosts(pingHosts)
            .v(new h<Throwable, ae<? extends List<String>>>() {
              @Override
              public ae<? extends List<String>> apply(Throwable throwable) throws Exception {
                return z.b(new ArrayList<String>());
              }
            })
            .o(new h<List<String>, ae<NetDiagnose>>() {
              @Override
              public ae<NetDiagnose> apply(List<String> result) throws Exception {
                diagnose.setPing(result);
                return z.b(diagnose);
              }
            });
        }
      })
      .o(new h<NetDiagnose, ae<NetDiagnose>>() {
        @Override
        public ae<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          return traceroute(remoteDomain)
            .v(new h<Throwable, ae<? extends List<String>>>() {
              @Override
              public ae<? extends List<String>> apply(Throwable throwable) throws Exception {
                return z.b(new ArrayList<String>());
              }
            })
            .o(new h<List<String>, ae<NetDiagnose>>() {
              @Override
              public ae<NetDiagnose> apply(List<String> strings) throws Exception {
                diagnose.setTraceroute(strings);
                return z.b(diagnose);
              }
            });
        }
      })
      .o(new h<NetDiagnose, ae<NetDiagnose>>() {
        @Override
        public ae<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          return getOutIp()
            .o(new h<OutIp, ae<NetDiagnose>>() {
              @Override
              public ae<NetDiagnose> apply(OutIp outIp) throws Exception {
                diagnose.setOutipdata(outIp);
                return z.b(diagnose);
              }
            });
        }
      })
      .c(io.reactivex.h.b.b())
      .a(io.reactivex.a.b.a_2.a());
  }

  private static boolean isPrivacyAgreed(Context context) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE);
    }

    Boolean isUserAgreePrivacy = prefs.getBoolean("sp_is_user_agree_privacy", false);
    return c_2.b(context, Manifest.permission.READ_PHONE_STATE) &&
      isUserAgreePrivacy;
  }
}
