package com.melnelia.www.myware;

public final class R {
    private R() {
    }

    public static final class array {
        public static int pref_listV_Almacen = 2130903040;
        public static int pref_list_Almacen = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099693;
        public static int colorBorder = 2131099694;
        public static int colorDivider = 2131099695;
        public static int colorPrimary = 2131099696;
        public static int colorPrimaryDark = 2131099697;
        public static int colorPrimaryLight = 2131099698;
        public static int colorPrimaryText = 2131099699;
        public static int colorSecundaryText = 2131099700;
        public static int colorTextIcons = 2131099701;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int appbar_padding_top = 2131165267;
        public static int fab_margin = 2131165331;
        public static int nav_header_height = 2131165961;
        public static int nav_header_vertical_spacing = 2131165962;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_3puntos = 2131230876;
        public static int ic_3puntos_negros = 2131230877;
        public static int ic_almacen = 2131230878;
        public static int ic_arrow_drop_down_black_24dp = 2131230880;
        public static int ic_arrow_drop_up_black_24dp = 2131230881;
        public static int ic_cliente = 2131230883;
        public static int ic_compras = 2131230885;
        public static int ic_comunicar = 2131230886;
        public static int ic_detalle = 2131230887;
        public static int ic_documentos = 2131230888;
        public static int ic_download = 2131230889;
        public static int ic_euros = 2131230890;
        public static int ic_fondo = 2131230891;
        public static int ic_launcher = 2131230893;
        public static int ic_launcher_background = 2131230894;
        public static int ic_launcher_foreground = 2131230895;
        public static int ic_masuno = 2131230899;
        public static int ic_menosuno = 2131230900;
        public static int ic_mododemo = 2131230901;
        public static int ic_nube = 2131230906;
        public static int ic_nuevo = 2131230907;
        public static int ic_obs = 2131230908;
        public static int ic_opciones = 2131230909;
        public static int ic_operador = 2131230910;
        public static int ic_pdf = 2131230911;
        public static int ic_regularizar = 2131230912;
        public static int ic_traspaso = 2131230914;
        public static int menu_item = 2131230936;
        public static int menu_open_32dp_000000_fill0_wght400_grad0_opsz40 = 2131230937;
        public static int side_nav_bar = 2131230988;

        private drawable() {
        }
    }

    public static final class id {
        public static int CodArt = 2131296260;
        public static int ListaItems = 2131296262;
        public static int Unids = 2131296272;
        public static int action_settings = 2131296327;
        public static int activity_browser = 2131296330;
        public static int activity_mi_doc = 2131296332;
        public static int alta_Codigo = 2131296340;
        public static int alta_Costo = 2131296341;
        public static int alta_Familia = 2131296342;
        public static int alta_NomArt = 2131296343;
        public static int alta_Pvp = 2131296344;
        public static int alta_lb00 = 2131296345;
        public static int alta_lb02 = 2131296346;
        public static int alta_lb03 = 2131296347;
        public static int alta_lb04 = 2131296348;
        public static int app_bar_search = 2131296354;
        public static int art_item = 2131296356;
        public static int brw_recycler = 2131296374;
        public static int bt_CambioDoc = 2131296375;
        public static int container = 2131296404;
        public static int custom_toast_layout_id = 2131296416;
        public static int drawer_layout = 2131296450;
        public static int email = 2131296459;
        public static int email_login_form = 2131296460;
        public static int email_sign_in_button = 2131296461;
        public static int fab = 2131296471;
        public static int fab1 = 2131296472;
        public static int fab2 = 2131296473;
        public static int id_DocCount = 2131296510;
        public static int id_almacen = 2131296511;
        public static int id_almacenDestino = 2131296512;
        public static int id_almacenOrigen = 2131296513;
        public static int id_clienteDoc = 2131296514;
        public static int id_docxdef = 2131296515;
        public static int id_info = 2131296516;
        public static int id_lecturaAuto = 2131296517;
        public static int id_muestra = 2131296518;
        public static int id_observacion = 2131296519;
        public static int id_observacionLin = 2131296520;
        public static int id_operador = 2131296521;
        public static int id_otro = 2131296522;
        public static int id_proveedorDoc = 2131296523;
        public static int id_rvMain = 2131296524;
        public static int id_terminal = 2131296525;
        public static int id_version = 2131296526;
        public static int id_volver = 2131296527;
        public static int img_cam = 2131296532;
        public static int include = 2131296534;
        public static int it1 = 2131296548;
        public static int it2 = 2131296549;
        public static int itAllDocs_Eliminar = 2131296550;
        public static int itId = 2131296551;
        public static int it_AcercaDe = 2131296552;
        public static int it_Almacen = 2131296553;
        public static int it_Compras = 2131296554;
        public static int it_Comunica = 2131296555;
        public static int it_Operador = 2131296556;
        public static int it_Ventas = 2131296557;
        public static int itdocs_Editar = 2131296559;
        public static int itdocs_Eliminar = 2131296560;
        public static int itdocs_Enviar = 2131296561;
        public static int itdocs_detalle = 2131296562;
        public static int itemCodigo = 2131296563;
        public static int itemLayout = 2131296564;
        public static int itemM_AlmDestDoc = 2131296565;
        public static int itemM_AlmOrigDoc = 2131296566;
        public static int itemM_Menu = 2131296567;
        public static int itemM_NomDoc = 2131296568;
        public static int itemM_aviso = 2131296569;
        public static int itemM_clienteDoc = 2131296570;
        public static int itemM_fechaDoc = 2131296571;
        public static int itemM_imgDoc = 2131296572;
        public static int itemM_layout = 2131296573;
        public static int itemM_nube = 2131296574;
        public static int itemM_obs = 2131296575;
        public static int itemNomArt = 2131296576;
        public static int itemObs = 2131296577;
        public static int itemSuma = 2131296578;
        public static int itemUnids = 2131296579;
        public static int lb_contacto = 2131296586;
        public static int lb_linkAte = 2131296587;
        public static int login = 2131296597;
        public static int login_form = 2131296598;
        public static int login_progress = 2131296599;
        public static int menu_buscador = 2131296628;
        public static int nav_view = 2131296663;
        public static int password = 2131296710;
        public static int section_lista = 2131296756;
        public static int tabs = 2131296800;
        public static int tarj1 = 2131296814;
        public static int tarj2 = 2131296815;
        public static int textView = 2131296824;
        public static int textView2 = 2131296825;
        public static int toolbar = 2131296841;
        public static int txToastA = 2131296853;
        public static int txToastR = 2131296854;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_browser = 2131492892;
        public static int activity_informa = 2131492893;
        public static int activity_login = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_mi_doc = 2131492896;
        public static int activity_mnu__tabs = 2131492897;
        public static int alta_articulo = 2131492898;
        public static int app_bar_main = 2131492899;
        public static int content_main = 2131492900;
        public static int fragment_mnu__tabs = 2131492917;
        public static int item_browser = 2131492918;
        public static int item_doc = 2131492919;
        public static int item_main_docs = 2131492920;
        public static int mitoast_azul = 2131492940;
        public static int mitoast_rojo = 2131492941;
        public static int nav_header_main = 2131492974;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131623936;
        public static int main = 2131623937;
        public static int menu_browser = 2131623938;
        public static int menu_item_doc = 2131623939;
        public static int menu_midoc = 2131623940;
        public static int menu_mnu__tabs = 2131623941;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int im_bandera = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131820571;
        public static int action_sign_in = 2131820572;
        public static int action_sign_in_short = 2131820573;
        public static int alta_lb01 = 2131820574;
        public static int app_name = 2131820576;
        public static int error_field_required = 2131820607;
        public static int error_invalid_email = 2131820609;
        public static int error_invalid_password = 2131820610;
        public static int it_Informa = 2131820616;
        public static int lb_almacen = 2131820618;
        public static int lb_buscando = 2131820619;
        public static int lb_cadproximo = 2131820620;
        public static int lb_cnx_error = 2131820621;
        public static int lb_compruebaCont = 2131820622;
        public static int lb_compruebacnx = 2131820623;
        public static int lb_comunica_cnx = 2131820624;
        public static int lb_comunica_conta = 2131820625;
        public static int lb_comunica_env_doc = 2131820626;
        public static int lb_comunica_envia_art = 2131820627;
        public static int lb_comunica_recib = 2131820628;
        public static int lb_comunica_result = 2131820629;
        public static int lb_comunica_sync = 2131820630;
        public static int lb_comunica_syncking = 2131820631;
        public static int lb_comunica_synckings = 2131820632;
        public static int lb_comunica_syncs = 2131820633;
        public static int lb_conexion_error = 2131820634;
        public static int lb_del_reg = 2131820635;
        public static int lb_descargaPdf = 2131820636;
        public static int lb_descarga_upd = 2131820637;
        public static int lb_deshacer = 2131820638;
        public static int lb_destino = 2131820639;
        public static int lb_docsAsoc = 2131820640;
        public static int lb_docsHecho = 2131820641;
        public static int lb_docsHechos = 2131820642;
        public static int lb_elegirDoc = 2131820643;
        public static int lb_enviandoArts = 2131820644;
        public static int lb_enviandoDocs = 2131820645;
        public static int lb_err_FalloCnx = 2131820646;
        public static int lb_err_LicCaduca = 2131820647;
        public static int lb_err_LicCasiCaduca = 2131820648;
        public static int lb_err_LicFueraFecha = 2131820649;
        public static int lb_err_LicInactiva = 2131820650;
        public static int lb_err_LicNoEs = 2131820651;
        public static int lb_err_LoginFallo = 2131820652;
        public static int lb_err_SinCnx = 2131820653;
        public static int lb_err_SinPermiso = 2131820654;
        public static int lb_err_licVacia = 2131820655;
        public static int lb_err_testMalo = 2131820656;
        public static int lb_errorCnx = 2131820657;
        public static int lb_observacion = 2131820658;
        public static int lb_operador = 2131820659;
        public static int lb_origen = 2131820660;
        public static int lb_resumen_movsi = 2131820661;
        public static int lb_resumen_nomov = 2131820662;
        public static int lb_seleccionEmp = 2131820663;
        public static int lb_terminal = 2131820664;
        public static int navigation_drawer_close = 2131820765;
        public static int navigation_drawer_open = 2131820766;
        public static int permiso_almacenamiento_denegado = 2131820772;
        public static int permiso_aviso_activar = 2131820773;
        public static int permiso_aviso_mas_tarde = 2131820774;
        public static int permiso_aviso_mensaje = 2131820775;
        public static int permiso_aviso_titulo = 2131820776;
        public static int pref_sum_Aviso_Art_Inexistente = 2131820777;
        public static int pref_sum_CrearArt = 2131820778;
        public static int pref_sum_DevolverObs = 2131820779;
        public static int pref_sum_LecturaAuto = 2131820780;
        public static int pref_sum_TamCod = 2131820781;
        public static int pref_tit_AlmacenPrin = 2131820782;
        public static int pref_tit_Aviso_Art_Inexistente = 2131820783;
        public static int pref_tit_CrearArt = 2131820784;
        public static int pref_tit_DevolverObs = 2131820785;
        public static int pref_tit_IdTerminal = 2131820786;
        public static int pref_tit_LecturaAuto = 2131820787;
        public static int pref_tit_Lic = 2131820788;
        public static int pref_tit_Pwd = 2131820789;
        public static int pref_tit_TamCod = 2131820790;
        public static int pref_tit_host = 2131820791;
        public static int prompt_email = 2131820792;
        public static int prompt_password = 2131820793;
        public static int sum_CamOn = 2131820801;
        public static int sum_sufijo = 2131820802;
        public static int tit_AcercaDe = 2131820803;
        public static int tit_CamOn = 2131820804;
        public static int tit_CodArticulo = 2131820805;
        public static int tit_Compras = 2131820806;
        public static int tit_Documentos = 2131820807;
        public static int tit_MkBackup = 2131820808;
        public static int tit_NomArt = 2131820809;
        public static int tit_Sincroniza = 2131820810;
        public static int tit_Ventas = 2131820811;
        public static int tit_almacen = 2131820812;
        public static int tit_almacenDestino = 2131820813;
        public static int tit_almacenOrigen = 2131820814;
        public static int tit_avanzadas = 2131820815;
        public static int tit_backup = 2131820816;
        public static int tit_buscar = 2131820817;
        public static int tit_cambiaUser = 2131820818;
        public static int tit_clienteDoc = 2131820819;
        public static int tit_comunicaciones = 2131820820;
        public static int tit_contacto = 2131820821;
        public static int tit_costo = 2131820822;
        public static int tit_documentos = 2131820823;
        public static int tit_fab_todos = 2131820824;
        public static int tit_grupoUser = 2131820825;
        public static int tit_info = 2131820826;
        public static int tit_italldocs_Eliminar = 2131820827;
        public static int tit_itdocs_Editar = 2131820828;
        public static int tit_itdocs_Eliminar = 2131820829;
        public static int tit_itdocs_Enviar = 2131820830;
        public static int tit_itdocs_detalle = 2131820831;
        public static int tit_lecturaAuto = 2131820832;
        public static int tit_linkAte = 2131820833;
        public static int tit_observacion = 2131820834;
        public static int tit_observacionLin = 2131820835;
        public static int tit_opc_update = 2131820836;
        public static int tit_opciones = 2131820837;
        public static int tit_proveedorDoc = 2131820838;
        public static int tit_pvp = 2131820839;
        public static int tit_restore = 2131820840;
        public static int tit_subtitulo = 2131820841;
        public static int tit_sufijo = 2131820842;
        public static int tit_unids = 2131820843;
        public static int title_activity_login = 2131820844;
        public static int title_activity_mnu__almacen = 2131820845;
        public static int title_activity_mnu__compras = 2131820846;
        public static int title_activity_mnu__ventas = 2131820847;
        public static int title_activity_settings = 2131820848;
        public static int www_melnelia_com = 2131820849;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_AppBarOverlay = 2131886092;
        public static int AppTheme_NoActionBar = 2131886093;
        public static int AppTheme_PopupOverlay = 2131886094;
        public static int Base_Theme_Asd = 2131886173;
        public static int Theme_Asd = 2131886635;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int pref_documento = 2132017154;
        public static int searchable = 2132017155;

        private xml() {
        }
    }
}
