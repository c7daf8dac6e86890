/*
 * Saves imported employee roster rows under a batch number taken from the operation option
 * batchId. onAddValidators adds ImportEmployeeSaveValidator before saving. In
 * beginOperationTransaction, when a cached flag exists for the batch, rows already stored with
 * that batch number are deleted and the flag is removed, and then the new rows are stamped with
 * the batch number.
 */
package kd.tdc.tlmg.opplugin.web.roster;

import java.text.MessageFormat;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.opplugin.validator.roster.ImportEmployeeSaveValidator;

/**
 * @description: 人员名册导入保存操作插件
 */
public class ImportEmployeeOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(ImportEmployeeOp.class);
    /**
     * Application cache of the tlmg app, held in a static field and read by key at each save.
     */
    private final static HRAppCacheImpl IHR_APPCACHE = (HRAppCacheImpl) HRAppCache.get("tlmg");
    /**
     * 人员导入首次标识缓存key
     */
    public static final String CACHE_PERSONIMPT_FIRSTFLAG_KEY = "cache_tlmg_personimpt_firstflag_key_{0}";
    /**
     * 人员导入的批次号
     */
    public static final String BATCH_ID = "batchId";

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        super.onAddValidators(addValidatorsEventArgs);
        addValidatorsEventArgs.addValidator(new ImportEmployeeSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        super.beginOperationTransaction(beginOperationTransactionArgs);
        TalentManageApplicationService talentManageApplicationService = new TalentManageApplicationService();
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        OperateOption option = this.getOption();
        String batchId = option.getVariableValue(BATCH_ID, null);

        String logStr = MessageFormat.format("========ImportEmployeeOp==beginOperationTransaction ======batchId:{0}", batchId);
        LOG.info(logStr);
        // 批次号为空,则直接保存
        if (HRStringUtils.isEmpty(batchId)) {
            // Without a batch number the rows are saved as they are, with no cleanup and no
            // batchid set.
            return;
        }
        // 判断是不是重新导入的 保存的时候 删除之前的单据 ,清空缓存
        String key = MessageFormat.format(CACHE_PERSONIMPT_FIRSTFLAG_KEY, batchId);
        // 如果有缓存,把人员名册实体就删除掉
        String keyValue = IHR_APPCACHE.get(key, String.class);
        // An empty or missing cached value means no earlier rows are deleted for this batch.
        if (HRStringUtils.isNotEmpty(keyValue)) {
            //删除人员名册
            QFilter batchIdFilter = new QFilter("batchid", "=", batchId);
            talentManageApplicationService.deleteImportEmployeeByFilter(new QFilter[]{batchIdFilter});
            // 删除缓存
            IHR_APPCACHE.remove(key);
        }
        // 设置批次号到人员名册上
        for (DynamicObject dataEntity : dataEntities) {
            // Stamped after the delete, so the filter above matches only rows stored earlier, not
            // the entities being saved now.
            dataEntity.set("batchid", batchId);
        }
    }
}
