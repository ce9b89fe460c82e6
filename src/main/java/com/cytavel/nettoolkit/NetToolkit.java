/*
 * Wraps network diagnostic tools (socket connect, ping, traceroute, DNS lookups, iperf and a
 * public-IP query) as RxJava Observables that do their work on the IO scheduler and deliver on the
 * Android main thread. Nothing runs until subscription, and tools that report through listeners
 * are bridged by emitting from their finish callbacks. diagnose chains several of these in a fixed
 * order, filling one NetDiagnose object stage by stage, and turns errors from the TCP, ping and
 * traceroute stages into empty lists so the chain can continue. The only shared state is the
 * SharedPreferences handle cached on first use.
 */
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
import com.netease.LDNetDiagnoService.LDNetUtil;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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
  /**
   * Queried by getOutIp; a non-empty result needs HTTP 200 and a JSON body whose code is the
   * string "0" and which carries a data object.
   */
  private static final String IP_INFO_URL = "https://ip.netcheck.example/service/getIpInfo";
  /**
   * Opened once, on the first isPrivacyAgreed call, from whichever context is passed then, and
   * reused by every later call.
   */
  private static SharedPreferences prefs;

  /**
   * Resolves host, hands its addresses to the LDNetSocket instance and emits one parsed list when
   * the socket reports it has finished. Update output and the final result build up in one buffer,
   * and the text "connect to host failed" appearing anywhere in it turns the whole run into an
   * error.
   */
  public static Observable<List<TcpConnect>> tcpConnect(final String host) {
    return Observable.create(new ObservableOnSubscribe<List<TcpConnect>>() {
      @Override
      public void subscribe(final ObservableEmitter<List<TcpConnect>> emitter) throws Exception {
        // Only the remoteInet entry of the returned map is used; when it is null, the propagated
        // exception thrown here is forwarded by Observable.create to onError, so subscribers see
        // an error instead of a crash.
        InetAddress[] remoteInet = (InetAddress[]) LDNetUtil.getDomainIp(host).get("remoteInet");
        if (remoteInet == null) {
          throw Exceptions.propagate(new Throwable("parse host's ip failed"));
        }

        List<String> ipList = new ArrayList<>();
        for(InetAddress item: remoteInet) {
          ipList.add(item.getHostAddress());
        }

        final StringBuilder builder = new StringBuilder();

        LDNetSocket netSocket = LDNetSocket.getInstance();
        // The instance from getInstance is configured through public fields, and these must be set
        // before exec is called.
        netSocket._remoteInet = remoteInet;
        netSocket._remoteIpList = ipList;
        netSocket.isCConn = true;
        netSocket.initListener(new LDNetSocket.LDNetSocketListener() {
          @Override
          public void OnNetSocketFinished(String result) {
            builder.append(result);
            String fullResult = builder.toString();
            // After disposal no event is sent, and the output is not parsed.
            if (emitter.isDisposed()) {
              return;
            }

            if (fullResult.contains("connect to host failed")) {
              // For example, host "example.org" gives the message "connect to host 'example.org'
              // failed".
              emitter.onError(new Throwable(String.format("connect to host '%s' failed", host)));
            } else {
              // The accumulated text is split into lines, and NetResultParser turns them into the
              // TcpConnect list.
              List<String> output = LDNetUtil.splitLines(fullResult);
              emitter.onNext(NetResultParser.parse(output));
              emitter.onComplete();
            }

          }

          @Override
          public void OnNetSocketUpdated(String output) {
            builder.append(output);
          }
        });

        netSocket.exec(host);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Pings one host and emits the finished output split on newlines. Null or empty output becomes
   * an empty list instead of an error.
   */
  public static Observable<List<String>> ping(final String host) {
    return Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
        LDNetPing ping = new LDNetPing(new LDNetPing.LDNetPingListener() {
          @Override
          public void OnNetPingFinished(String output) {
            List<String> result = new ArrayList<>();
            if (!TextUtils.isEmpty(output)) {
              // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from a
              // non-empty result.
              result = Arrays.asList(output.split("\n"));
            }

            emitter.onNext(result);
            emitter.onComplete();
          }
        }, 4);

        ping.exec(host, false);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Pings each host in list order with one LDNetPing, and its listener appends to a single shared
   * result list. The list is emitted after the loop ends, so it holds only the output added by the
   * time each exec call returns; hosts with empty output add nothing, and an empty hostList emits
   * an empty list.
   */
  public static Observable<List<String>> pingHosts(final List<String> hostList) {
    return Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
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

        emitter.onNext(result);
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Collects hop output from the LDNetTraceRoute instance and, when it finishes, normalises the
   * spacing of each line before emitting the lines as a list.
   */
  public static Observable<List<String>> traceroute(final String host) {
    return Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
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

            emitter.onNext(Arrays.asList(strArr));
            emitter.onComplete();
          }
          @Override
          public void OnNetTraceUpdated(String item) {
            // Only items containing *** get a newline appended here. Other items are concatenated
            // as they arrive, so any line break between them must come from the item text itself.
            if (item.contains("***")) {
              builder.append(item).append("\n");
            } else {
              builder.append(item);
            }

          }
        });

        traceroute.startTraceRoute(host);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Emits the Wi-Fi address only when the network type string is exactly WIFI; any other type,
   * including no connection, emits 0.0.0.0. The type is read with the passed context and the
   * address with the application context.
   */
  public static Observable<String> getLocalIp(final Context context) {
    // Resolved eagerly when the Observable is built rather than on subscription, so a null context
    // throws at call time instead of reaching onError.
    final Application app = (Application) context.getApplicationContext();

    return Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        String type = LDNetUtil.getNetWorkType(context);
        if ("WIFI".equals(type)) {
          emitter.onNext(LDNetUtil.getLocalIpByWifi(app));
        } else {
          emitter.onNext("0.0.0.0");
        }

        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Always emits a two-element list, dns1 then dns2, without filtering; diagnose, by contrast,
   * drops empty entries when it joins them.
   */
  public static Observable<List<String>> getDnsServers() {
    return Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
        List<String> dnsServers = Arrays.asList(new String[]{
          LDNetUtil.getLocalDns("dns1"),
          LDNetUtil.getLocalDns("dns2")
        });

        emitter.onNext(dnsServers);
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Unlike tcpConnect, an unresolvable host yields an empty list instead of an error, and
   * addresses with empty text are skipped.
   */
  public static Observable<List<String>> resolveHost(final String host) {
    return Observable.create(new ObservableOnSubscribe<List<String>>() {
      @Override
      public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
        InetAddress[] remoteInet = (InetAddress[]) LDNetUtil.getDomainIp(host).get("remoteInet");
        List<String> ips = new ArrayList<>();
        if (remoteInet != null && remoteInet.length > 0) {
          for (InetAddress item : remoteInet) {
            if (!TextUtils.isEmpty(item.getHostAddress())) {
              ips.add(item.getHostAddress());
            }
          }
        }

        emitter.onNext(ips);
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * Emits the address from getLocalIpByWifi on Wi-Fi or getLocalIpBy3G otherwise, and only when
   * isPrivacyAgreed holds and the network is connected. Every other case emits an empty string.
   */
  public static Observable<String> getGateway(final Context context) {
    final Application app = (Application) context.getApplicationContext();

    return Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        String gatewayAddr = "";

        if (isPrivacyAgreed(context)) {
          boolean connected = LDNetUtil.isNetworkConnected(app);
          String type = LDNetUtil.getNetWorkType(app);

          if (connected) {
            if ("WIFI".equals(type)) {
              gatewayAddr = LDNetUtil.getLocalIpByWifi(app);
            } else {
              gatewayAddr = LDNetUtil.getLocalIpBy3G();
            }
          }
        }

        // A null lookup result becomes an empty string, because RxJava 2 does not accept null
        // values in onNext.
        emitter.onNext(TextUtils.isEmpty(gatewayAddr) ? "" : gatewayAddr);
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Fetches public IP information with a blocking GET on the IO thread and parses the data object
   * into an OutIp. A non-200 status, a network error, bad JSON or a code other than "0" is only
   * logged, which leaves response empty; the stream still emits the parse of that empty response
   * and does not error.
   */
  public static Observable<OutIp> getOutIp() {
    return Observable.create(new ObservableOnSubscribe<OutIp>() {
      @Override
      public void subscribe(ObservableEmitter<OutIp> emitter) throws Exception {

        String response = "";
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try {
          URL url = new URL(IP_INFO_URL);
          httpConn = (HttpURLConnection) url.openConnection();
          httpConn.setRequestMethod("GET");
          // Each limit is 30000 ms, so an unresponsive endpoint can hold this IO thread for tens
          // of seconds before the fallback emission.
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
            // getString throws when code is absent, and the catch below swallows that like any
            // other failure.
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

        // This sits outside the try, so an exception from the parser is not swallowed;
        // Observable.create forwards it to onError.
        emitter.onNext(NetResultParser.parse(response));
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Delegates entirely to DnsTool.lookup on the IO thread; anything it throws reaches onError
   * through Observable.create.
   */
  public static Observable<List<DnsLookup>> dnsLookup(final String host) {
    return Observable.create(new ObservableOnSubscribe<List<DnsLookup>>() {
      @Override
      public void subscribe(ObservableEmitter<List<DnsLookup>> emitter) throws Exception {
        emitter.onNext(DnsTool.lookup(host));
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Runs an iperf3 test against host and port and emits its text output. It fails immediately
   * below API 21, and empty or null output is treated as a failure.
   */
  public static Observable<String> iperfTest(final Context context, final String host, final int port) {
    final Application app = (Application) context.getApplicationContext();

    return Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          emitter.onError(new Throwable("iperf3 only support android api >= 21"));
          return;
        }

        try {
          String output = Iperf3.testHost(app, host, port);
          if (TextUtils.isEmpty(output)) {
            if (!emitter.isDisposed()) {
              emitter.onError(new Throwable(String.format("iperf test server '%s:%s' failed", host, port)));
            }
          } else {
            emitter.onNext(output);
            emitter.onComplete();
          }

        } catch (Throwable e) {
          if (!emitter.isDisposed()) {
            emitter.onError(e);
          }
        }

      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Builds one NetDiagnose from the arguments and build info, then fills it stage by stage; each
   * stage receives and returns the same instance. The ping stage reads local_dns, networking_type
   * and local_gateway set by the first map, so the stages must keep this order. Each probe
   * Observable delivers on the main thread, so the mapping code of the following stages runs
   * there, while the probes themselves subscribe on IO.
   */
  public static Observable<NetDiagnose> diagnose(Context context,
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
    // Taken eagerly, so a null context throws when diagnose is called rather than on subscription.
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
    // For example, SDK_INT 29 with RELEASE "10" gives "Android 29(10)".
    diagnose.setSystem_version(String.format("Android %s(%s)", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
    // The three build fields are joined by colons in the order manufacturer, brand, model.
    diagnose.setMachine_type(Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL);

    /*
      1、为诊断信息准备网络相关信息
      2、TCP连接测试
      3、ping测试
      4、traceroute测试
      5、获取外网IP信息
    */

    return Observable.just(diagnose)
      .map(new Function<NetDiagnose, NetDiagnose>() {
        @Override
        public NetDiagnose apply(NetDiagnose diagnose) throws Exception {
          boolean connected = LDNetUtil.isNetworkConnected(app);
          String type = LDNetUtil.getNetWorkType(app);

          String localIp = "0.0.0.0";
          String gatewayIp = "";
          String dnsServers = "";
          String resolveIp = "";

          if (connected) {
            if ("WIFI".equals(type)) {
              localIp = LDNetUtil.getLocalIpByWifi(app);
              // The gateway is looked up only on Wi-Fi, so on a mobile network local_gateway stays
              // empty.
              gatewayIp = LDNetUtil.getGateWayInWifi(app);
            } else {
              localIp = LDNetUtil.getLocalIpBy3G();
            }

            String dns1 = LDNetUtil.getLocalDns("dns1");
            String dns2 = LDNetUtil.getLocalDns("dns2");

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

            // A null or empty resolution leaves resolveIp empty. The trailing comma is removed
            // only inside the non-empty branch, where at least one address was appended, so
            // deleteCharAt never runs on an empty builder.
            InetAddress[] remoteInet = (InetAddress[]) LDNetUtil.getDomainIp(remoteDomain).get("remoteInet");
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
      .flatMap(new Function<NetDiagnose, ObservableSource<NetDiagnose>>() {
        @Override
        public ObservableSource<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          // A failed TCP test, including an unresolvable domain, is replaced by an empty list so
          // that the chain still goes on to ping.
          return tcpConnect(remoteDomain)
            .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<TcpConnect>>>() {
              @Override
              public ObservableSource<? extends List<TcpConnect>> apply(Throwable throwable) throws Exception {
                return Observable.just(new ArrayList<TcpConnect>());
              }
            })
            .flatMap(new Function<List<TcpConnect>, ObservableSource<NetDiagnose>>() {
              @Override
              public ObservableSource<NetDiagnose> apply(List<TcpConnect> tcpConnects) throws Exception {
                diagnose.setTcp_connect(tcpConnects);
                return Observable.just(diagnose);
              }
            });
        }
      })
      .flatMap(new Function<NetDiagnose, ObservableSource<NetDiagnose>>() {
        @Override
        public ObservableSource<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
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

          // A ping failure is replaced by an empty list, so traceroute still runs.
          return pingHosts(pingHosts)
            .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<String>>>() {
              @Override
              public ObservableSource<? extends List<String>> apply(Throwable throwable) throws Exception {
                return Observable.just(new ArrayList<String>());
              }
            })
            .flatMap(new Function<List<String>, ObservableSource<NetDiagnose>>() {
              @Override
              public ObservableSource<NetDiagnose> apply(List<String> result) throws Exception {
                diagnose.setPing(result);
                return Observable.just(diagnose);
              }
            });
        }
      })
      .flatMap(new Function<NetDiagnose, ObservableSource<NetDiagnose>>() {
        @Override
        public ObservableSource<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          // A traceroute failure is replaced by an empty list, so the outside-IP stage still runs.
          return traceroute(remoteDomain)
            .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<String>>>() {
              @Override
              public ObservableSource<? extends List<String>> apply(Throwable throwable) throws Exception {
                return Observable.just(new ArrayList<String>());
              }
            })
            .flatMap(new Function<List<String>, ObservableSource<NetDiagnose>>() {
              @Override
              public ObservableSource<NetDiagnose> apply(List<String> strings) throws Exception {
                diagnose.setTraceroute(strings);
                return Observable.just(diagnose);
              }
            });
        }
      })
      .flatMap(new Function<NetDiagnose, ObservableSource<NetDiagnose>>() {
        @Override
        public ObservableSource<NetDiagnose> apply(final NetDiagnose diagnose) throws Exception {
          // This stage has no error fallback. getOutIp handles its own HTTP and JSON failures, but
          // an error that escapes it, such as one from NetResultParser.parse, ends the whole
          // diagnose stream with onError and no partial result.
          return getOutIp()
            .flatMap(new Function<OutIp, ObservableSource<NetDiagnose>>() {
              @Override
              public ObservableSource<NetDiagnose> apply(OutIp outIp) throws Exception {
                diagnose.setOutipdata(outIp);
                return Observable.just(diagnose);
              }
            });
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * True only when READ_PHONE_STATE is granted and the stored privacy flag is true; a flag that is
   * absent counts as false.
   */
  private static boolean isPrivacyAgreed(Context context) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE);
    }

    Boolean isUserAgreePrivacy = prefs.getBoolean("sp_is_user_agree_privacy", false);
    return AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) &&
      isUserAgreePrivacy;
  }
}
