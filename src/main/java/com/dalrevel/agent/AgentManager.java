package com.dalrevel.agent;

import com.dalrevel.config.ConfigurationGroup;
import com.dalrevel.config.ConfigurationList;
import com.dalrevel.config.ConfigurationListener;
import com.dalrevel.config.ConfigurationStore;
import com.dalrevel.logging.PINsafeLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and stores agent details using the {@link ConfigurationStore}.
 */
public class AgentManager implements ConfigurationListener
{
  /**
   * Class representing a range of agent IP addresses.
   */
  private static class AgentRange
  {
    public int address; // Base IP address of the agent range
    public int mask; // ANDing this value with test address will give the base agent range address
    public String secret; // The secret used by all agents in the range.
  } // class AgentRange

  private static final PINsafeLogger logger = PINsafeLogger.getLogger(AgentManager.class);

  private static AgentManager manager = null;

  private static ConfigurationList agentList;
  
  private static ConcurrentHashMap<String, String> agents; // Agents using exact IP and secret
  private static ConcurrentHashMap<AgentRange, String> agentRanges; // IP range with secret
  
  public static final String className = "com.dalrevel.agent.AgentManager";
  
  public static String getAgentGroup(String agent)
  {
    // Walks the list from the end, so if two entries share a name the later one's group is
    // returned; no match gives an empty string, never null.
    for (int i = agentList.length() ; i-- > 0 ; )
    {
      if (agent.equals(agentList.getString(i, "name")))
      {
        return agentList.getString(i, "group");
      }
    }
    return "";
  }
  
  
  /**
   * Collects the distinct non-empty groups. agentList is only set by the constructor, so
   * getInstance must have run before this or getAgentGroup is called.
   */
  public static Set<String> getAgentGroups()
  {
    String group;
    
    Set<String> groups = new HashSet<String>(agentList.length());
    
    for (int i = agentList.length() ; i-- > 0 ; )
    {
      group = agentList.getString(i, "group");
      
      if (group.length() > 0)
      {
        groups.add(group);
      }
    }
    
    return groups;
  } // getAgentGroups
  
  /**
   * Returns the name of the requesting agent, matched first by exact address
   * and secret, then by address range and secret. Returns null if no agent
   * matches.
   */
  public static String getAgentName(String agentAddress, String secret)
  {
    logger.debugEntering(agentAddress, "xxxx");
    String agentName = null;

    // The key must match the form built by loadAgents, so agentAddress has to be in the same text
    // form that InetAddress.getHostAddress gives.
    agentName = agents.get(agentAddress + ":" + secret);
    
    // Ranges are tried only when no exact address and secret pair matches.
    if (agentName == null && agentRanges.size() > 0)
    {
      try
      {
        int requestIP = stringAddressToInt(agentAddress);
        
        AgentRange agentRange;
        Iterator it = agentRanges.keySet().iterator();
        
        while (it.hasNext())
        {
          agentRange = (AgentRange) it.next();
          
          // Ranges are keyed by identity and iterated in no set order, so if several ranges with
          // the same secret cover the address, which name comes back is not fixed.
          if ((requestIP&agentRange.mask) == (agentRange.address&agentRange.mask) && agentRange.secret.equals(secret))
          {
            agentName = agentRanges.get(agentRange); // Agent details found.
            break;
          }
        } // while iterator has next.
      } // try
      catch (UnknownHostException unhe) {}
    } // if no exact agent match.
    logger.debugLeaving(agentName);
    return agentName;
  } // getAgentName

  public static AgentManager getInstance()
  {
    logger.debugEntering();
    if (manager == null)
    {
      manager = new AgentManager();
    }

    logger.debugLeaving(manager);
    return manager;
  } // getInstance

  private static int stringAddressToInt(String ip) throws UnknownHostException
  {
    int value = 0;
    byte [] octets = InetAddress.getByName(ip).getAddress();
    
    value |= (((int) octets[0]) & 0xff) << 24;
    value |= (((int) octets[1]) & 0xff) << 16;
    value |= (((int) octets[2]) & 0xff) << 8;
    value |= ((int) octets[3]) & 0xff;
    
    return value;
  } // stringAddressToInt

  private AgentManager()
  {
    logger.debugEntering();
    final ConfigurationGroup agentGroup;
    
    agentGroup = ConfigurationStore.getSection("server").getGroup("agents");
    agentGroup.addListener(this);
    agentList = agentGroup.getList("agents");
    agentList.registerString("name", "");
    agentList.registerString("ip", "");
    agentList.registerSecret("secret");
    agentList.registerString("group", "");
    
    logger.debugLeaving();
  } // AgentManager

  /**
   * Builds new maps and then swaps the static references, so a concurrent getAgentName sees either
   * the old set or the new one, never a half-filled map.
   */
  public synchronized void loadAgents()
  {
    logger.debugEntering();
    String agentName;
    String agentIP;
    String agentSecret;

    int netmaskStart;
    
    int agentCount = agentList.length();
    
    ConcurrentHashMap<String, String> newAgents = new ConcurrentHashMap<String, String>(agentCount, 0.75f, 1);
    ConcurrentHashMap<AgentRange, String> newAgentRanges = new ConcurrentHashMap<AgentRange, String>(agentCount, 0.75f, 1);
        
    for (int i = 0 ; i < agentCount ; i++ )
    {
      agentName = agentList.getString(i, "name");
      agentIP = agentList.getString(i, "ip");
      agentSecret = agentList.getSecret(i, "secret");
      
      // Entries lacking a name, address or secret are skipped without logging.
      if (agentName.length() > 0 && agentIP.length() > 0 && agentSecret.length() > 0)
      {
        try
        {
          // A slash at position 0 is not taken as a range, so that entry goes down the
          // plain-address path.
          if ((netmaskStart = agentIP.indexOf('/')) > 0)        
          {
            // Store range in int form
            AgentRange agentRange;
            int subnet = Integer.parseInt(agentIP.substring(netmaskStart+1));
            agentRange = new AgentRange();
            
            // Work out netmask represented by subnet value (applies only to IPv4).
            agentRange.mask = (int) ((1L << subnet) - 1); // Get subnet bit mask
            // Example for /24: (1L << 24) - 1 = 0x00FFFFFF, and shifting it left 8 gives
            // 0xFFFFFF00. The long shift keeps /32 at 0xFFFFFFFF.
            agentRange.mask <<= (32-subnet); // Move those bits into masking position  
            agentRange.address = stringAddressToInt(agentIP.substring(0, netmaskStart));
            agentRange.secret = agentSecret;
            newAgentRanges.put(agentRange, agentName);
          } // if agent IP range.
          else
          {
            InetAddress inetAddr = InetAddress.getByName(agentIP);
            // getHostAddress turns a host name into its numeric form, resolved once at load time,
            // so a later change in the name's address is not picked up until the next reload.
            newAgents.put(inetAddr.getHostAddress() + ":" + agentSecret, agentName);
          } // else agent IP address.
        }
        catch (Exception e)
        {
          // A bad entry is logged and skipped, and the rest of the list still loads.
          logger.error("LOG_INVALID_AGENT", agentName, agentIP);
        }
      }
    } // for each agent
    
    agents = newAgents;
    agentRanges = newAgentRanges;
    
    logger.debugLeaving();
  }// loadAgents

  
  /**
   * Called when the agents group changes, and rebuilds both lookup maps from the current list.
   */
  public void reloadConfiguration(ConfigurationGroup config) 
  {
    logger.debugEntering(config);
    loadAgents();
    logger.debugLeaving();
  }
}
