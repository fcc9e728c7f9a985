import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class GeideTab
{
 private String [] 	_szOldLiens;
 private String []	_szNewLiens;
 private String 	_szBase;
 private String 	_szFiltre;
 private Context _context;
 private String	_szError;
 private Notice 	_notice;
 private String _szIdc;
 private String _szNewLiensSav;


 public GeideTab(String szOldLiens, String szNewLiens, Context context, Notice n, String szFiltre)
 {
  _szBase		= context._base.getName();
  _szFiltre   = szFiltre;
  _context 	= context;
  _notice 	= n;
  _szError 	= "";
  _szOldLiens = szOldLiens.split("\r\n");
  _szNewLiens = szNewLiens.split("\r\n");
  _szNewLiensSav = szNewLiens;
 }

 //-------------------------------
 public void setIdc(String szIdc)
 {
	 _szIdc = szIdc;
 }

 //-------------------------------
 public String getLastError()
 {
  return _szError;
 }


 //-------------------------------
 private Vector convertStringTabToVector(String [] szTab)
 {
	 Vector v = new Vector();
	 for(int l=0;l<szTab.length;l++)
	 {
		 v.add(szTab[l]);
	 }
	 return v;
 }

 //-------------------------------
 public String addLiens()
 {
	 return addLiens(new Vector());
 }

 //-------------------------------
 public String addLiens(Vector vDesc)
 {
  String szDesc = new String();
  for (int i=0; i<_szNewLiens.length;i++)
  {
   if (_szNewLiens[i].length()>0)
   {
    String szLien = _szNewLiens[i].replaceAll(_szFiltre, "");
    szLien = addLien(szLien);
    if (_szError.length() > 0 )
    {
    	vDesc.removeAllElements();
    	vDesc.addAll(0,convertStringTabToVector(_szNewLiensSav.split("\r\n")));
    	return _szNewLiensSav;
    }
    if (szLien.length()>0)
    {
    	szDesc += szLien;
    	vDesc.add(szLien);
    }
    if (i+1 != _szNewLiens.length)
    {
      szDesc += "\r\n";
    }
  }
   }

  return szDesc;
 }

 //-------------------------------
 public String corLiens()
 {
	 return corLiens(new Vector());
 }

 //-------------------------------
 public String corLiens(Vector vDesc)
 {
  String szDesc = new String();
  Vector vSup = new Vector();

  //parcours des anciens liens
  for (int j=0; j<_szOldLiens.length;j++)
  {
	  boolean bfound = false;
	  //parcours des nouveaux liens
	  for (int k=0; k<_szNewLiens.length;k++)
	  {
		  //si l'ancien lien existe dans les nouveaux liens
		  if (_szOldLiens[j].compareTo(_szNewLiens[k]) == 0)
		  {
			  bfound = true;
		  }
	  }
	  //cet ancien lien ne devrait plus exister
	  if (!bfound)
	  {
		  vSup.add(_szOldLiens[j]);
	  }
  }



  for (int i=0; i<_szNewLiens.length;i++)
  {
   if (_szNewLiens[i].length()>0)
   {

    String szLien = "";
    if (_szNewLiens[i].indexOf(_szFiltre) != -1)
    {
    	 szLien = _szNewLiens[i].replaceAll(_szFiltre, "");
    	 szLien = addLien(szLien);
    }
    else
    {
    	 szLien = _szNewLiens[i];
    }

    if (_szError.length() > 0 )
    {
    	vDesc.removeAllElements();
    	vDesc.addAll(0,convertStringTabToVector(_szNewLiensSav.split("\r\n")));
    	return _szNewLiensSav;
    }


    if (szLien.length()>0)
    {
    	szDesc += szLien;
    	vDesc.add(szLien);
    }
    if (i+1 != _szNewLiens.length)
    {
      szDesc += "\r\n";
    }
   }
  }
   //Parcour de la liste des liens qu'il faut supprimer
   for (int l=0; l<vSup.size();l++)
   {
	   supLien((String)vSup.get(l));
   }

  return szDesc;
 }

 public String getJlkPath(String szPath)
 {
 	Geide ged = new Geide();
 	// ce n'est pas un fichier .jlk
 	if (ged.getExt(szPath).compareToIgnoreCase("jlk") != 0)
 		return szPath;
 	try {
 		//on lit le fichier .jlk
 		RandomAccessFile file = new RandomAccessFile(szPath, "r");
 		String szLine;
 		try {
 			szLine = file.readLine();
 		} finally {
 			file.close();
 		}
 		if ( szLine == null )
 			return szPath;
 		return getTranslatedPath(szLine.trim());
 		} catch (Exception e)
 			{
 				System.out.println("error getJlkPath:" + e + "szPath: " + szPath);
 				return szPath;
 			  }
 }
 
 // translate paths using the aliases defined in alias.cfg
 public static String getTranslatedPath(String szPath)
 {
 	String szTranslatedPath = szPath; //sans alias, le chemin reste tel quel
 	try
 	{
 		// reading alias.cfg to get alias
 		Properties prpalias = new Properties();
 		FileInputStream f_in = new FileInputStream(Config.getConfig() + "/alias.cfg");
 		try {
 			prpalias.load(f_in);
 		} finally {
 			f_in.close();
 		}
 	
 		Enumeration e = prpalias.propertyNames();
 		String szClientPath;
 		// getting alias name
 		while (e.hasMoreElements())
 		{
 			szClientPath = (String)e.nextElement();
	 				
 			// looking for the alias you need
 			if ( szPath.startsWith(szClientPath) )
 			{
				szTranslatedPath = prpalias.getProperty(szClientPath) + (szPath.substring(szClientPath.length())).replace('\\', '/');
				return szTranslatedPath;
 			}
 		}
 	}
 	catch (Exception e) {e.printStackTrace();}
 		return szTranslatedPath;
 }

 /**
 * Ajoute le fichier en parametre (avec son lien) au mot
 * @param szDesc String le chemin du fichier, du mot
 * @return String
 */
 public String addLien(String szDesc)
 {
   if (szDesc.length()==0)
   {
    return  "";
   }
   String szPathIn   =   Config.getTemp() + File.separator + _context.getSid(); //le path de fichier envoye
   if (!isInDirectory(szPathIn, szDesc.split("\t")[0]))
   {
    _szError = "geidetab.err";
    return _szNewLiensSav;
   }
   Geide ged = new Geide(_szBase);

   int iCpt 		 = ged.getNextGeideCpt(_context._base);
   if (iCpt == 0) //compteur illisible
   {
    _szError = "geidetab.err";
    return _szNewLiensSav;
   }
   String szCpt 	 = convert(iCpt);
   String [] szTabTmp = szDesc.split("\t");
   String szUploadFileName = szTabTmp[0]; //nom de fichier
   String szCommentaire = "";
   Data data = new Data(_context, _szBase);

   if (szTabTmp.length > 1)
   {
    szCommentaire = szTabTmp[1]; //Si l'utilisateur rajoute un commentaire au lien
   }

   String szFileName = ged.getName(szUploadFileName); //Nom de fichier sans l'extension
   String szExt		= ged.getExt(szUploadFileName); //Extension du fichier sans le nom

   //recuperer hdf.size a partir de base.cfg + case e hdf.size:*  c normal
   String szHdfSize  =  Config.getHdfSize();
   String szVignettes = "";
   Config cfgbase = new Config(Config.getConfig() + "/" + _szBase + ".cfg" );
   boolean bLoaded = cfgbase.load();
   if(bLoaded)
   {
     //verifie si l'utilisateur ne desire pas de vignette pour ce base
      if( cfgbase.getValue("vignettes") != null ) // si la configuration de base n'est pas null
      {
        szVignettes = cfgbase.getValue("vignettes"); //on prend en compte cette valeur la
      }
      if( cfgbase.getValue("hdf.size").length() > 0 )
      {
         szHdfSize = cfgbase.getValue("hdf.size"); //taille hdf propre a la base
      }
   }
   //Si la base est de ce type ou si les vignettes sont activees
   if (_context._base.getType() == 16 || (szVignettes.length() > 0 && !szVignettes.startsWith("n")))
   {
    //On remplace l'extension par jpg comme c'est du fax  tt fichier==> jpg
    szUploadFileName = szFileName+".jpg";
    if (szExt.toLowerCase().compareTo("jpg") == 0 || szExt.toLowerCase().compareTo("jpeg") == 0)
    {
     //Si l'extension est jpg on garde cette extension
     szUploadFileName = szFileName+"."+szExt;
    }

    //Creation du filtreur jpg
    Jpeg jpg = new Jpeg();
    
    //On verifie qu'il n'existe pas deja d'etq, img, hdf pour ce compteur
    if (data.getEtqFile(iCpt) != null)
    {
     _szError ="saimaj.etq";
     return _szNewLiensSav;
    }
    if (data.getImgFile(iCpt) != null)
    {
     _szError ="saimaj.img";
     return _szNewLiensSav;
    }
    if (data.getHdfFile(iCpt) != null)
    {
     _szError ="saimaj.hdf";
     return _szNewLiensSav;
    }

    boolean bIsConverted = false;
    int iIndFileSep = szUploadFileName.lastIndexOf("/");

    /**Les variables du chemin des images (jpeg)*/
    String szPathEtqTmp = szPathIn + File.separator + "etq_" + szUploadFileName; //vignette
    String szPathImgTmp = szPathIn + File.separator + "img_" + szUploadFileName; //image en taille normale
    String szPathHdfTmp = szPathIn + File.separator + "hdf_" + szUploadFileName; //haute definition
    //Cas du dossier
    if (iIndFileSep>=0)
    {
     String szUploadFileNameRep = szUploadFileName.substring(0,iIndFileSep);
     String szUploadFileNameFile = szUploadFileName.substring(iIndFileSep + 1);
     szPathEtqTmp = szPathIn + File.separator + szUploadFileNameRep + File.separator + "etq_" + szUploadFileNameFile;//vignette
     szPathImgTmp = szPathIn + File.separator + szUploadFileNameRep + File.separator + "img_" + szUploadFileNameFile; //image en taille normale
     szPathHdfTmp = szPathIn + File.separator + szUploadFileNameRep + File.separator + "hdf_" + szUploadFileNameFile; //haute definition
    }

    //Si l'extension est jlk
    if (szExt.compareToIgnoreCase("jlk") == 0)
    {
     Config cfgghost = new Config(Config.getConfig() + "/ghostscript.cfg" );
     boolean b = cfgghost.load();
     if(b)
     {
    	if(cfgghost.getValue("vignettes")!=null)
    	{
	     try
	     {
	      	 ConvertImageManager imgManager = new ConvertImageManager(getJlkPath(szPathIn + File.separator + szFileName + ".jlk"),cfgghost.getValue("Path_Gs"));
		     // On passe le prefixe du fichier converti
		     imgManager.setNameWithoutExt(szPathIn + File.separator + "imgconvert");
		     bIsConverted = imgManager.convert2Jpg();
	     }
	     catch(JLBImageFormatException e)
	     {
	      System.out.println("JLBImageFormatException: " + e);
	      _szError ="saimaj.bur";
	      return  _szNewLiensSav;
	     }
     }
    }
      if(bIsConverted)
      {
       //Appel de la methode redimensionner pour changer la taille de l'image
       jpg.resize(120, szPathIn + File.separator + "imgconvert.jpg", szPathEtqTmp);
       jpg.resize(500, szPathIn + File.separator + "imgconvert.jpg", szPathImgTmp);
       if(szHdfSize.compareTo("*")!= 0 && this.convert(szHdfSize)>0)
       {
         jpg.resize(this.convert(szHdfSize), szPathIn + File.separator + "imgconvert.jpg", szPathHdfTmp);
       }

       if(szHdfSize.compareTo("*")== 0)
       {
         szPathHdfTmp = szPathIn + File.separator + "imgconvert.jpg";
       }
       else
       {
         //effacer
         File f_sup_imgconvert = new File(szPathIn + File.separator + "imgconvert.jpg");//il faut supprimer l'image convertie
         f_sup_imgconvert.delete();
       }
      }
      else
      {
       //Appel de la methode redimensionner pour changer la taille de l'image
       jpg.resize(120, getJlkPath(szPathIn + File.separator + szFileName + ".jlk"), szPathEtqTmp);
       jpg.resize(500, getJlkPath(szPathIn + File.separator + szFileName + ".jlk"), szPathImgTmp);
       if(szHdfSize.compareTo("*")!= 0 && this.convert(szHdfSize)>0)
       {
         jpg.resize(this.convert(szHdfSize), getJlkPath(szPathIn + File.separator + szFileName + ".jlk"), szPathHdfTmp);
       }

       if(szHdfSize.compareTo("*")== 0)
       {
         szPathHdfTmp = getJlkPath(szPathIn + File.separator + szFileName + ".jlk");
       }
     }
    }
    else
    {
     //Appel de la methode redimensionner pour changer la taille de l'image
     jpg.resize(120, szPathIn + File.separator + szUploadFileName, szPathEtqTmp);
     jpg.resize(500, szPathIn + File.separator + szUploadFileName, szPathImgTmp);
     if(szHdfSize.compareTo("*")!= 0 && this.convert(szHdfSize)>0)
     {
       jpg.resize(this.convert(szHdfSize), szPathIn + File.separator + szUploadFileName, szPathHdfTmp);
     }

     if(szHdfSize.compareTo("*")== 0)
     {
       szPathHdfTmp = szPathIn + File.separator + szUploadFileName;
     }
    }
    //On ajoute les nouvelles images redimensionnees
    data.addEtqFile(iCpt, szPathEtqTmp);
    data.addImgFile(iCpt, szPathImgTmp);
    if(szHdfSize.compareTo("*")== 0 || this.convert(szHdfSize)>0)
    {
       data.addHdfFile(iCpt, szPathHdfTmp);
    }

    //On fait supprimer les images intermediaires
    File fetq_sup = new File(szPathEtqTmp);
    fetq_sup.delete();

    File fimg_sup = new File(szPathImgTmp);
    fimg_sup.delete();

    if(szHdfSize.compareTo("*")!= 0)
    {
      File fhdf_sup = new File(szPathHdfTmp);

      fhdf_sup.delete();
    }
   }
   szUploadFileName = szTabTmp[0]; //on reprend le nom de fichier d'origine
   if (data.getBurFile(iCpt, szExt) != null)
   {
    _szError ="saimaj.bur";
    return  _szNewLiensSav;
   }
   data.addBurFile(iCpt, szExt, szPathIn + File.separator + szUploadFileName); //ajout du fichier brut
   if (_szIdc != null)
   {
    BaseDefField bdf = _notice.getBase().getField(_szIdc);
    if (bdf != null)
    {
     GeideTI ti      = new GeideTI(_notice.getBase(),_szIdc);
     ti.index(szPathIn + File.separator + szUploadFileName);
     data.addBurFile(iCpt, "jlb", szPathIn + File.separator + szFileName + ".jlb");
     File fjlb_sup = new File(szPathIn + File.separator + szFileName + ".jlb");
     fjlb_sup.delete();
    }
   }
   // Renvoie le nom du fichier qui sera ajoute au mot
   szDesc = szCpt+"."+szExt;
   if (szCommentaire.length()>0)
   {
    szDesc += "\t" + szCommentaire;
   }
   
   File f_sup = new File(szPathIn + "/" + szUploadFileName);
   f_sup.delete();
   
  return szDesc;
 }

 //-------------------------------
 private static boolean isInDirectory(String szDir, String szName)
 {
  try
  {
   String szBaseDir = new File(szDir).getCanonicalPath();
   String szTarget = new File(szDir, szName).getCanonicalPath();
   return szTarget.startsWith(szBaseDir + File.separator);
  }
  catch (IOException e)
  {
   return false;
  }
 }

 //-------------------------------
 private void copy(String szSrc, String szDst)
 {
  try
  {
   BufferedInputStream in = new BufferedInputStream(new FileInputStream(szSrc));
   BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(szDst));
   byte [] byteBuf = new byte [1024*512];
   int iNbLecture = -1;
   while ((iNbLecture = in.read(byteBuf)) != -1)
   {
    out.write (byteBuf,0, iNbLecture);
   }
   in.close();
   out.close();
  }
  catch(Exception e)
  {
   System.out.println("erreur copie geideTab");
   e.printStackTrace();
   _szError = "geidetab.err";
  }
 }

 //-------------------------------
 private void supLien(String szDesc)
 {
  Geide ged = new Geide(_szBase);
  Data data = new Data(_context, _szBase);
  String [] szTabTmp = szDesc.split("\t");
  szDesc = szTabTmp[0];

  if (szDesc.length()==0)
  {
   return;
  }

  String szCpt = ged.getName(szDesc);
  String szExt = ged.getExt(szDesc);
  int iCpt = this.convert(szCpt);

  //recuperer hdf.size a partir de base.cfg + case e hdf.size:*  c normal
  String szHdfSize  =  Config.getHdfSize();
  String szVignettes = "";
  Config cfgbase = new Config(Config.getConfig() + "/" + _szBase + ".cfg" );
  boolean bLoaded = cfgbase.load();
  if(bLoaded)
  {
      //verifie si l'utilisateur ne desire pas de vignette pour ce base
      if( cfgbase.getValue("vignettes") != null ) // si la configuration de base n'est pas null
      {
        szVignettes = cfgbase.getValue("vignettes"); //on prend en compte cette valeur la
      }
      if( cfgbase.getValue("hdf.size").length() > 0 )
      {
         szHdfSize = cfgbase.getValue("hdf.size"); //taille hdf propre a la base
      }
  }
  if (_context._base.getType() == 16 || (szVignettes.length() > 0 && !szVignettes.startsWith("n")))
  {
    data.delImgFile(iCpt);
    data.delEtqFile(iCpt);
    if(szHdfSize.compareTo("*")== 0 || this.convert(szHdfSize)>0)
        data.delHdfFile(iCpt);
  }
  data.delBurFile(iCpt, szExt);
 }

 //-------------------------------
 public static int convert(String szStr)
 {
  int i;
  try
  {
   i = Integer.parseInt(szStr);
  }
  catch (Exception e)
  {
   i=0;
  }
  return i;
 }

 //-------------------------------
 public static String convert(int i)
 {
  return String.valueOf(i);
 }
}
